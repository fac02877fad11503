<ListCount>1</ListCount>
<Index=0><TagIndex>0</TagIndex><ShowCount>1</ShowCount><Step>0</Step><Debug>1</Debug><ScreenID>1</ScreenID><BooleanID>13</BooleanID><Value>0</Value><DoEvent>新手引导</DoEvent><EventID>0</EventID></Index=0>
