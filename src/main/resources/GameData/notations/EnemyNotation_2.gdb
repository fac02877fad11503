<Type>0</Type><Cycle>1</Cycle><Version>1</Version><Data>50#1#0#4;50#2#0#8;45#3#1#12;50#4#0#6;45#5#0#2;50#3#0#10</Data>
