<AppID>100001</AppID><ChannelID>0</ChannelID><ChannelName>local</ChannelName>
