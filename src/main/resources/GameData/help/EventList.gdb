<ListCount>1</ListCount>
<EventIndex=0><Count>4</Count>
<Index=0><Type>2</Type><Area>0;650;480;150</Area><Collide>0</Collide><Sprite>Page_1</Sprite><String>欢迎来到迷雾群岛，我是你的向导！;先为自己取个名字吧。</String><Mark>0</Mark><Todo>0</Todo></Index=0>
<Index=1><Type>0</Type><Area>0;0;480;800</Area><Collide>0</Collide><Sprite>Page_13</Sprite><String>请为自己取个名字</String><Mark>0</Mark><Todo>11#8;-1</Todo></Index=1>
<Index=2><Type>2</Type><Area>0;650;480;150</Area><Collide>0</Collide><Sprite>Page_1</Sprite><String>好名字！;送你一些卡牌，再到礼包里领取材料，建好兵营就能出战。;准备好之后就出发冒险吧！</String><Mark>0</Mark><Todo>0</Todo></Index=2>
<Index=3><Type>1</Type><Area>0;0;480;800</Area><Collide>2</Collide><Sprite>Page_1</Sprite><String>点击这里开始冒险</String><Mark>1</Mark><Todo>3#14;6;6#14;9;4#14;0;3#14;3;3#6;0;1</Todo></Index=3>
</EventIndex=0>
