<Type>0</Type><Cycle>1</Cycle><Version>1</Version><Data>80#1#0#4;90#2#0#8;80#3#1#11;100#4#0#6;90#5#0#3</Data>
