<Version>1</Version><MapName>训练岛</MapName><CannotBattleInfo>需要先完成训练。</CannotBattleInfo><IslandCount>1</IslandCount>
<IslandData>
<IslandIndex=0><Bgm>battle_0</Bgm><Info>跟随指引，学习如何战斗。</Info><EnemyList>43;46;43;46;43</EnemyList><WallHp>800</WallHp><Level>1</Level><Weight>1</Weight><Notation>3</Notation><Reward>20;100;0;100;0;0;10</Reward><GoblinID>-1</GoblinID><Defense>10;0</Defense><Rhythm>1</Rhythm></IslandIndex=0>
</IslandData>
