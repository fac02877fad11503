<Version>1</Version><MapName>熔岩诸岛</MapName><CannotBattleInfo>需要先攻下前一座岛屿。</CannotBattleInfo><IslandCount>3</IslandCount>
<IslandData>
<IslandIndex=0><Bgm>battle_0</Bgm><Info>蜥蜴人在熔岩边筑起了堡垒。</Info><EnemyList>64;65;61;67;64</EnemyList><WallHp>5600</WallHp><Level>6</Level><Weight>3</Weight><Notation>1</Notation><Reward>150;800;0;300;0;0;10</Reward><GoblinID>40</GoblinID><Defense>6;20</Defense><Rhythm>2</Rhythm></IslandIndex=0>
<IslandIndex=1><Bgm>battle_1</Bgm><Info>毒蛛盘踞在火山口。</Info><EnemyList>79;80;76;77;82</EnemyList><WallHp>6200</WallHp><Level>7</Level><Weight>4</Weight><Notation>2</Notation><Reward>170;900;0;300;0;0;10</Reward><GoblinID>41;42</GoblinID><Defense>5;25</Defense><Rhythm>2</Rhythm></IslandIndex=1>
<IslandIndex=2><Bgm>battle_1</Bgm><Info>亡灵之王在岛心等候。</Info><EnemyList>85;86;87;89;90</EnemyList><WallHp>7000</WallHp><Level>8</Level><Weight>4</Weight><Notation>2</Notation><Reward>200;1000;0;300;0;0;10</Reward><GoblinID>40;41;42</GoblinID><Defense>5;30</Defense><Rhythm>3</Rhythm></IslandIndex=2>
</IslandData>
