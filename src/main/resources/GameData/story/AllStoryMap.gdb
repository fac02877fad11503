<Version>1</Version><StoryCount>2</StoryCount>
