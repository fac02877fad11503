<Type>0</Type><Cycle>1</Cycle><Version>1</Version><Data>70#1#0#4;70#2#0#9;60#3#1#12;70#4#0#6;60#5#0#3;70#1#0#10</Data>
