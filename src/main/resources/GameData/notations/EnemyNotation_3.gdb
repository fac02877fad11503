<Type>0</Type><Cycle>0</Cycle><Version>1</Version><Data>60#1#0#5;80#2#0#9;80#1#0#12;80#2#0#6;80#1#0#4</Data>
