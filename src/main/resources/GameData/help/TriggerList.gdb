<ListCount>3</ListCount>
<Index=0><TagIndex>0</TagIndex><ShowCount>1</ShowCount><Step>0</Step><Debug>1</Debug><ScreenID>1</ScreenID><BooleanID>13</BooleanID><Value>0</Value><DoEvent>新手引导</DoEvent><EventID>0</EventID></Index=0>
<Index=1><TagIndex>1</TagIndex><ShowCount>1</ShowCount><Step>1</Step><Debug>1</Debug><ScreenID>10</ScreenID><BooleanID>11</BooleanID><Value>490</Value><DoEvent>训练战斗</DoEvent><EventID>1</EventID></Index=1>
<Index=2><TagIndex>2</TagIndex><ShowCount>1</ShowCount><Step>1</Step><Debug>1</Debug><ScreenID>1</ScreenID><BooleanID>5</BooleanID><Value>0</Value><DoEvent>训练之后</DoEvent><EventID>2</EventID></Index=2>
