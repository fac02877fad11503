<Logo><LogoCount>2</LogoCount>
<LogoItem=0><Src>/Images/Logo/Logo_0.png</Src><Time>40</Time><Color>0x000000</Color></LogoItem=0>
<LogoItem=1><Src>/Images/Logo/Logo_1.png</Src><Time>40</Time><Color>0xFFFFFF</Color></LogoItem=1>
</Logo>
<MoreGameUrl>http://127.0.0.1/</MoreGameUrl>
