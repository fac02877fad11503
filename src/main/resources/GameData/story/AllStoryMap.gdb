<Version>1</Version><StoryCount>0</StoryCount>
