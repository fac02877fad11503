<Prefix>勇敢的;沉默的;流浪;疾风;烈焰;苍月;白银;孤独的</Prefix>
<Name>骑士;旅人;剑客;法师;猎手;少年;船长;诗人</Name>
<Suffix>之子;大人;阁下</Suffix>
