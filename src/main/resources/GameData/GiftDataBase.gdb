<Index=0><Icon>0</Icon><Name>新手礼包</Name><ID>15</ID><Function>0</Function><Info>内含建造第一批建筑所需的材料</Info></Index=0>
<Index=1><Icon>11</Icon><Name>新兵卡组</Name><ID>14</ID><Function>0</Function><Info>内含一组新兵卡牌</Info></Index=1>
<Index=2><Icon>13</Icon><Name>金币礼包</Name><ID>16</ID><Function>0</Function><Info>内含1000金币</Info></Index=2>
<Index=3><Icon>14</Icon><Name>钻石礼包</Name><ID>17</ID><Function>0</Function><Info>内含20钻石</Info></Index=3>
