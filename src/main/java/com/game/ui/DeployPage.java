/*
 * Runs the pre-battle deployment page, where the player puts cards into building slots and then
 * sends the team into the current story stage. Slot data lives in shared GameState vectors:
 * troughsA, troughsB and troughsC are the three building groups, extraTrough holds enemy-derived
 * slots, and allTroughs is used for loading, saving and auto-assign. The page has three states: a
 * main overview, a select view and a replace view with a list of candidate cards. handleClick
 * dispatches on the state and on the block id that deploySprite reports, and draw renders the
 * matching layout. The page needs this call order: onEnter loads troughs and sets storyMap before
 * init, init calls loadSlots before selectTab, and the replace state needs loadSlots to have
 * filled slotListsByFaction.
 */
package com.game.ui;

import java.util.Vector;

import com.game.core.AttributeHolder;
import com.game.core.BlockSelectPage;
import com.game.core.CardData;
import com.game.core.CardDatabase;
import com.game.core.CardRenderer;
import com.game.core.GameCanvas;
import com.game.core.GameState;
import com.game.core.Island;
import com.game.core.Logger;
import com.game.core.Page;
import com.game.core.PageWindow;
import com.game.core.ScreenConfig;
import com.game.core.StoryMap;
import com.game.engine.data.BuildingData;
import com.game.event.ClickListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.list.ListPanelParams;
import com.game.list.CellForCardBar;
import com.game.list.CellForOption;
import com.game.engine.help.TriggerManager;
import com.ui.util.ImageUtils;
import com.ui.util.TextRenderer;
import com.game.widget.AutoWindow;
import com.game.widget.CardBar;
import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.widget.Sprite;

// page for assigning cards to building slots before a battle
public class DeployPage extends Page implements ClickListener
{
	/**
	 * Built in onEnter from the map name, the stage number counted from one and the island count.
	 * For example, stage index 0 on a map with 5 islands gives the name followed by "1/ 5". Only
	 * the main state draws it, centred on area 12.
	 */
	public static String pageProgressText = "";

	/**
	 * Tab ids stored in selectedFaction. In the main state, clicks on blocks 2 and 3 become tabs 0
	 * and 1 through which - 2.
	 */
	private final int TAB_TEAM = 0;
	private final int TAB_FACTION = 1;
	
	Image backgroundImage;

	int screenWidth;
	int screenHeight;

	int mode;

	/**
	 * Set once in the constructor and passed to setColor at the start of every draw.
	 */
	int tintColor;
	
	// page skin sprite holding the layout rects
	BlockSelectPage deploySprite;

	// slot selection bar for team trough (with swipe support)
	CardBar teamList;
	// alternate card selection bar for replace mode
	CardBar candidateList;
	
	/**
	 * Created lazily the first time block 6 is clicked in the main state. It is then passed as the
	 * button skin for the replace-state buttons.
	 */
	AutoWindow autoWindowSprite;
	
	// loaded trough information split into three groups
	public Vector[] slotListsByFaction;
	
	// currently selected tab
	private int selectedFaction = -1;

	
	// visual page tab labels and images
	Sprite factionSprite;
	/**
	 * Drawn over rect 5 in the select and replace states, with its frame set to the tab index in
	 * selectTab.
	 */
	Sprite teamSprite;
	/**
	 * Its frames serve as the column header icons that draw places above the slot lists.
	 */
	Sprite systemIconSprite;
	// remapping grid used by faction tab to index into slotListsByFaction
	public static int[] factionIndexMap = { 0, 1, 2 };
	
	// images cached from slot cards for visual display in team tab
	Image[] slotCardImages;
	/**
	 * Render size for slot portraits, taken from area 8 in init, so every portrait has the size of
	 * the first portrait area.
	 */
	int cardSlotWidth;
	int cardSlotHeight;

	// current story map
	StoryMap storyMap;
	
	// hint texts shown on the replace screen
	String[] hintTexts;
	/**
	 * Starts empty. Entering the replace state sets hintTexts[0], picking a real candidate sets
	 * hintTexts[1], and pressing the replace button sets hintTexts[2].
	 */
	String currentHint = "";
	
	/**
	 * Refers to the same Vector as GameState.totalCards, so filterCardsFor always scans the
	 * current shared card list rather than a snapshot.
	 */
	Vector allCards;
	// temporary list of cards available for slot replacement based on slot type
	Vector candidateCards;
	/**
	 * The slot whose occupant is shown as the primary card. buildCandidateList and equipCandidate
	 * compute card limits against it, so it must be set before either runs.
	 */
	public BuildingData selectedSlot;
	
	// currently displayed card images for details popups
	Image primaryCardImage;
	Image secondaryCardImage;

	// CardData objects being displayed in info panels
	CardData primaryCard;
	/**
	 * May be null, which stands for the "none" row at index 0 of candidateCards.
	 */
	CardData secondaryCard;

	// panel with the deploy count and its buttons
	PageWindow countPanel;
	
	private int selectedTabIndex = -1;
	private int selectedAltIndex = -1;

	// translucent background behind skill descriptions
	Image popupFrame;

	/**
	 * Toggled by block 11 in the select state, and only while a primary card image exists. When
	 * true, draw shows the skill strip and description instead of the card image. swapCard resets
	 * it to false.
	 */
	boolean primarySkillsShown;
	boolean secondarySkillsShown;

	/**
	 * Index into the skill name arrays. The cycling clicks wrap it back to 0 after the last skill,
	 * and swapCard resets it for a new card.
	 */
	private int primarySkillIndex = 0;
	private int secondarySkillIndex = 0;
	
	// names and descriptions extracted from current card files
	String[] primarySkillNames;

	String[] primarySkillDescs;

	String[] secondarySkillNames;

	String[] secondarySkillDescs;

	// pre-generated images for currently shown skill names
	Image[] skillNameImagesPrimary;
	
	Image[] skillNameImagesSecondary;

	// whether the display is paused
	boolean paused;

	int maxSlotCount = 9;

	/**
	 * Origin for the sprite and for the clip rectangle that draw sets first.
	 */
	int offsetX = 0;
	int offsetY = 0;

	// block id where the current drag started
	int pressedButtonId;

	/**
	 * Loads the page skin at once but leaves both card bars empty. They are filled later by init
	 * and selectTab, so draw must not run before onEnter. pageCount starts at zero and update
	 * increments it once per frame.
	 */
	public DeployPage( int width, int height, int mode )
	{
		screenWidth = width;
		screenHeight = height;
		this.mode = mode;
		pageCount = 0;

		tintColor = 0xFFF;

		deploySprite = new BlockSelectPage( "/Images/PageUI/Skin/", "Page_5.sprite" );
		deploySprite.load();
		

		teamList = new CardBar( "/Images/PageUI/Skin/", "ItemBar_7" );
		candidateList = new CardBar( "/Images/PageUI/Skin/", "ItemBar_6" );
		allCards = GameState.totalCards;
	}

	
	
	// refresh display state whenever faction changes
	private void selectTab( int tabIndex )
	{
		// Rebuilds the visible list for a tab. In the main state, tab 0 shows the team overview
		// and tab 1 lists the filled extraTrough slots. In the select and replace states it loads
		// a building group, makes its selected slot the primary card and rebuilds the candidate
		// list.
		switch ( state )
		{
			case STATE_MAIN:
			factionSprite.setFrame(tabIndex);

			if (tabIndex == TAB_TEAM)
			{
				showTeamOverview();
			}
			else if ( tabIndex == TAB_FACTION)
			{
				// Clears the portraits first, so images left over from the team tab do not stay on
				// screen when fewer extra slots carry portraits.
				Vector list = new Vector();	
				for( int i = 0; i < slotCardImages.length; i++)
				{
					slotCardImages[i] = null;
				}
				
				int index = 0;
				// Starts at 1 because resetSlotState keeps element 0 as it was and appends the
				// rebuilt slots after it.
				for (int j = 1; j < GameState.extraTrough.size(); j++){
					BuildingData ts1 = (BuildingData)GameState.extraTrough.elementAt(j);
					if (ts1.occupant != null){
						list.addElement(ts1);
						// Only occupants of type 2 get portraits. They are packed into consecutive
						// indices 0, 1, 2 in list order, whatever position their slot has.
						if (ts1.occupant.getType() == 2)
						{
							setSlotImage(ts1.occupant,index);
							index++;
						}

					}

				}
				showSlotDetails(list);
			}
			
			break;
			
			case STATE_SELECT:
			case STATE_REPLACE:
			// Scrolls to the top before refilling, so the selected index read below points into
			// the new group's rows.
			teamList.scrollTo(0);
			

			Logger.log( tabIndex+" "+2 );
			teamSprite.setFrame( tabIndex );
			showFactionSlots( factionIndexMap[tabIndex] );

			
			// Element 2 of the params data is the slot vector that showFactionSlots stores, so
			// this row index maps straight to a BuildingData.
			Vector list = ( Vector ) ( teamList.getParams().data.elementAt( 2 ));
			int sel = teamList.getSelectedIndex();
			selectedSlot = ( BuildingData ) list.elementAt(sel);
			swapCard(0, selectedSlot.occupant);
			candidateCards = filterCardsFor(selectedSlot);
			buildCandidateList();
			// Candidate index 0 is the null "none" entry, so the secondary card can be null here
			// and swapCard then clears its image.
			secondaryCard = ((CardData) candidateCards.elementAt(candidateList.getSelectedIndex()));
			swapCard(1,secondaryCard);
			
			break;
                       default:
                           break;
		}
	}
	
	// transition display into new state configuration
	private void setState( int newState ){
		// The state is assigned before the switch because selectTab, which the main case reaches,
		// branches on the new state value.
		state = newState;

		switch ( state ){
			case STATE_MAIN:
			deploySprite.setFrame(0);
			teamList.setBounds(deploySprite.getRects()[5]);

			selectedFaction = TAB_TEAM;
			// Always returns to the team tab, resetting any faction tab chosen in the replace
			// view.
			selectTab(selectedFaction);
			break;
			
			case STATE_SELECT:
			selectedFaction = TAB_TEAM;
			deploySprite.setFrame( 1 );
			break;
			
			// Clears both card images first. initDeployView renders the primary card again, and
			// the secondary card stays blank until a candidate is chosen.
			case STATE_REPLACE:
			primaryCardImage = null;
			secondaryCardImage = null;
			deploySprite.setFrame( 2 );
			// initDeployView fills the slot list for the group of selectedFaction and reads
			// slotListsByFaction, which loadSlots must already have built.
			initDeployView();
			teamList.setBounds( deploySprite.getRects()[6] );
			candidateList.setBounds( deploySprite.getRects()[20] );
			currentHint = hintTexts[0];

			// The slot list was rebuilt a moment ago, so its selected row is taken again to seed
			// the primary card and the candidates.
			Vector vector = ( Vector ) ( teamList.getParams().data.elementAt( 2 ));
			BuildingData slot = ( BuildingData ) vector.elementAt(teamList.getSelectedIndex());
			swapCard( 0, slot.occupant );
			candidateCards = filterCardsFor(slot);
			buildCandidateList();
			break;
                default:
                    break;
		}
	}

	
	// fill the slot list with the slots of one building group
	private void showFactionSlots(int buildingIndex){
	    // Maps group 0, 1 and 2 to troughsA, troughsB and troughsC. Any other index leaves the
	    // list null.
	    Vector list;

	    switch (buildingIndex){
	        case 0:
	            list = (Vector)GameState.troughsA;
	            break;
	        case 1:
	            list = (Vector)GameState.troughsB;
	            break;
	        case 2:
	            list = (Vector)GameState.troughsC;
	            break;
            default:
                list = null;
                break;
	    }
	    
		// Called before any CellForCardBar is created, as showSlotDetails also does.
		CellForCardBar.prepareList();

        // Params data layout that the rest of the page relies on: element 0 is this text table,
        // element 1 the column widths, element 2 the slot vector itself.
        String[][] textData = new String[list.size()][2];
		
		Vector cells = new Vector();
		ListPanelParams params = new ListPanelParams();
		params.items = cells;
		params.data.addElement(textData);
		int [] widths = new int[2];
		widths[0] = 60;
		widths[1] = 170;
		params.data.addElement(widths);
		params.data.addElement(list);
		
		for (int i = 0; i < textData.length; i++){
		    BuildingData ts1 = (BuildingData)list.elementAt(i);
		    CardData card = ts1.occupant;
			if (card == null){
				textData[i][0] = ts1.iconFrame+"";
				
				// firstTime marks a slot that is not yet opened. The equip button refuses such
				// slots, and applySlotBonus skips them.
				if (ts1.firstTime){
					textData[i][1] = "未解锁";
				}else{
			        textData[i][1] = "未装备";
				}
			
			}else{
		        textData[i][0] = ts1.iconFrame+"";
		        textData[i][1] = card.getCardName();
			}
            
			cells.addElement(new CellForCardBar(this));
		}
		
        teamList.setParams(params);
	}
	
	// number of cards the building level can hold, capped by the owned count
    private static int computeCapacity( BuildingData ts1, CardData card ){
	    // Starts from the card's points and then takes the minimum with the building level value
	    // divided by the card size, using integer division. For example, points 10, level value 25
	    // and size 4 give 25 / 4 = 6, so the result is 6. Callers reach it through
	    // computeCardLimit, which returns early when either argument is null.
	    int cap = 0;
	    
	    if ( card != null ){
	    	cap = card.getPoints();
	    }
	    if (ts1 != null){
		    // check building capacity compared to troop class size
		    cap = Math.min(cap, ts1.levelValues[ts1.level].getValue()/card.getSize());
	    }
	    
	    return cap;
	}

	// set the primary (0) or secondary (1) card, returning the previous one
	private CardData swapCard(int which, CardData card)
    {

		// Replaces the primary card (0) or the secondary card (1) and renders it at the width of
		// rect 10 or rect 14, with height scaled by 612/440. A width of 220 gives 220 * 612 / 440
		// = 306. A new card resets its skill index, hides the skill view and rebuilds the skill
		// text and name tiles. A null card only clears the image and keeps the old skill arrays.
		// Any other value of which changes nothing and returns null.
		CardData old = null;
		if ( which == 0 ){
			primaryCardImage = null;
			old = primaryCard;
			primaryCard = card;
			if ( card != null ){
				CardRenderer cr = new CardRenderer();
				Rect pp3 = deploySprite.getRects()[10];
				primaryCardImage = cr.renderCard( card, pp3.width, pp3.width * 612 / 440 );
				primarySkillIndex = 0;
				primarySkillsShown = false;
				loadSkillText( card, 0 );
				showSkillImages( primarySkillIndex, 0 );
			}
		}
		else if ( which == 1 ){
			secondaryCardImage = null;
			old = secondaryCard;
			secondaryCard = card;
			if ( card != null ){
				CardRenderer cr = new CardRenderer();
				Rect pp3 = deploySprite.getRects()[14];
				secondaryCardImage = cr.renderCard( card, pp3.width, pp3.width * 612 / 440 );
				secondarySkillIndex = 0;
				secondarySkillsShown = false;
				loadSkillText( card, 1 );
				showSkillImages( secondarySkillIndex, 1 );
			}
		}
		
		return old;
	}
	
	// update trough stats and available count after assigning a card
	private void applySlotBonus(BuildingData ts1)
    {
		// Only opened slots that hold a card are updated. The card's total becomes its computed
		// limit and its cooldown is cleared. When the limit is 0, the card is left as it was.
		if (!ts1.firstTime)
		{
			if ((ts1 != null)&&(!ts1.firstTime)&&(ts1.occupant != null)){
				int cost = computeCardLimit( ts1, ts1.occupant );
				if (cost > 0){
					ts1.occupant.setTotal(cost);
					ts1.occupant.setCooldown(0);
				}

			}
		}
	}
	// fill the team list with the slot stats
	private void showSlotDetails(Vector slotList){
	    // Fills the main-state table with six columns: icon frame, name, attack, armor, hp, armor.
	    // An empty slot shows a placeholder name and zeros. This params data has no element 2, so
	    // code that reads the slot vector must run only after showFactionSlots has replaced these
	    // params.
	    CellForCardBar.prepareList();
	    
        String[][] textData = new String[slotList.size()][6];
		
		Vector cells = new Vector();
		ListPanelParams params = new ListPanelParams();
		params.items = cells;
		params.data.addElement(textData);
		int [] widths = new int[6];
		widths[0] = 50;
		widths[1] = 138;
		widths[2] = 213;
		widths[3] = 283;
		widths[4] = 347;
		widths[5] = 415;
		params.data.addElement(widths);
		for (int i = 0; i < textData.length; i++){
		    BuildingData ts1 = (BuildingData)slotList.elementAt(i);
		    CardData card = ts1.occupant;
			if (card == null){
				textData[i][0] = ts1.iconFrame+"";
			    textData[i][1] = "未装备卡牌";
			    textData[i][2] = "0";
			    textData[i][3] = "0";
			    textData[i][4] = "0";
			    textData[i][5] = "0";
			}else{
		        textData[i][0] = ts1.iconFrame+"";
		        textData[i][1] = card.getCardName();
		        textData[i][2] = card.getAtk()+"";
		        textData[i][3] = card.getArmor()+"";
		        textData[i][4] = card.getHp()+"";
		        textData[i][5] = card.getArmor()+"";
				
			}
            
			cells.addElement(new CellForCardBar(this));
		}
		
        teamList.setParams(params);
	}
	
  	/**
  	 * The number of copies a slot can field is the smaller of the card's own limit and the
  	 * building capacity. For example, limit 8 and capacity 6 give 6. A null slot or card gives 0.
  	 * The candidate list displays this value, applySlotBonus writes it as the card total, and
  	 * equipCandidate rejects a card when it is 0 or less.
  	 */
  	public static int computeCardLimit( BuildingData slot, CardData card ){
	    int result = 0;
	    
	    if (slot == null || card == null){
	    	result = 0;
	    }else{
	    	result = Math.min(card.getLimit(), computeCapacity( slot, card ));
		}
	    return result;
	}
	
	// collects all cards that may used by the slot owning unit
	private Vector filterCardsFor(BuildingData slot){
		// troughPos is treated as a bit mask, and a card qualifies when it shares any bit with the
		// slot. A slot at 512 accepts a card whose mask is 512 | 1024. The returned list always
		// has the null "none" entry at index 0, so a size above 1 means at least one real
		// candidate.
		int type = slot.troughPos;
		
		Vector list = new Vector();
		list.addElement(null);// first possible card is the null card which supports "none" feature
		for (int i = 0; i < allCards.size(); i++){
			CardData card = (CardData)allCards.elementAt(i);
			if ((card.getTroughPos() & type) != 0){
				list.addElement(card);
			}
		}
		
		return list;
	}
	
	// render the card image for a slot portrait
	private void setSlotImage( CardData card, int slotIndex ){
		// slotIndex must be below the length of slotCardImages, which init sets to 3. A null card
		// clears that portrait.
		if ( card == null )
			slotCardImages[slotIndex] = null;
		else{
			CardRenderer cr = new CardRenderer();
			slotCardImages[slotIndex] = cr.renderCard( card, cardSlotWidth, cardSlotHeight );
		}
	}
	//刷新页面所以兵种位数据
	private void loadSlots(){
		// Refers to the shared group vectors in the same order as showFactionSlots, so
		// factionIndexMap indexes both the same way.
		slotListsByFaction = new Vector[3];

		slotListsByFaction[0] = ( Vector ) GameState.troughsA;
		slotListsByFaction[1] = ( Vector ) GameState.troughsB;
		slotListsByFaction[2] = ( Vector ) GameState.troughsC;
		
		for ( int i = 0; i < slotListsByFaction.length; i++ ){
			Vector vector = ( Vector ) slotListsByFaction[i];
			for ( int j = 0; j < vector.size(); j++ ){
				BuildingData slot1 = ( BuildingData ) vector.elementAt(j);
				if ( slot1.occupant != null )
				{
					// An occupant whose id no longer resolves through GameState.findCard is
					// removed from the slot. Any other occupant has its total recomputed.
					CardData card = GameState.findCard( slot1.occupant.getId());
					if ( card == null ){
						slot1.occupant = null;
					}else{
						applySlotBonus(slot1);
					}
				}
			}

		}
		
		// Needs storyMap, which load sets before calling init.
		Island island1 = storyMap.getIsland(GameState.storyStage);
		resetSlotState(island1.getEnemyList());
	}

	// loads textual data for cards - uses "SkillListData.gdb" to resolve localized descriptions
	private void loadSkillText( CardData card, int which ){
		String[] names;
		String[] descs;
		// Each description is taken from the text between the Index tags for the skill id, and
		// then from the SkillInfo section inside it.
		String data = CardDatabase.getCachedText( "/GameData/SkillListData.gdb" );
		if ( card.getSkillCount() > 0 )
		{
			names = new String[card.getSkillCount()];
			descs = new String[card.getSkillCount()];
			for ( int i = 0; i < names.length; i++ )
			{
			    names[i] = card.getSkillName(i);
			    String desc = TextRenderer.extractBetween( data, "<Index="+card.getSkillId(i)+">", "</Index="+card.getSkillId(i)+">", "010" ).trim();
			    String des = TextRenderer.extractBetween(desc, "<SkillInfo>", "</SkillInfo>", "010");
			    descs[i] = des.trim();
			}
		}
		else
		{
			// A card without skills gets one placeholder name and description, so skill index 0 is
			// always valid when draw reads the arrays.
			names = new String[1];
			descs = new String[1];
			for ( int i = 0; i < names.length; i++ )
			{
				names[i] = "无";
				descs[i] = "暂无技能";
			}
		}

		// Only which values 0 and 1 store the result. Any other value discards it.
		if ( which == 0 )
		{
			primarySkillNames = names;
			primarySkillDescs = descs;
		}
		else if ( which == 1 )
		{
			secondarySkillNames = names;
			secondarySkillDescs = descs;
		}
	}

	// setup default view state when entering deployment
	private void initDeployView()
    {
		// Runs on each entry to the replace state. It resets both skill indices and the tab, and
		// creates a new count panel every time.
		primarySkillIndex = 0;
		secondarySkillIndex = 0;
		selectedFaction = TAB_TEAM;
		countPanel = new PageWindow( deploySprite.getRects()[9], 2, null, new String[] { "出征数：" } );
		countPanel.open();

		// popup image for skill list
		popupFrame = ImageUtils.createSolidImage(deploySprite.getRects()[11].width, deploySprite.getRects()[11].height, 0, 0x44);

		// slot image display and menu item
		teamList.setBounds(deploySprite.getRects()[6]);
		showFactionSlots(factionIndexMap[selectedFaction]);

	
		// show unit name and image
		selectedSlot = ( BuildingData ) slotListsByFaction[factionIndexMap[selectedFaction]]
			.elementAt(teamList.getSelectedIndex());
		primaryCard = selectedSlot.occupant;
		swapCard(0, primaryCard);

		// load skills for initial card
		if ( primaryCard != null )
		{
			loadSkillText( primaryCard, 0 );
			showSkillImages( primarySkillIndex, 0 );
		}
	}

	// fill the candidate card list for the selected slot
	private void buildCandidateList()
    {
		int [] widths = new int[2];
		widths[0] = 80;
		widths[1] = 160;
		
		// Uses one row per candidate, including the null entry at index 0.
		String[][] textData = new String[candidateCards.size()][widths.length];
		
		Vector cells = new Vector();
		ListPanelParams params = new ListPanelParams();
		params.items = cells;
		params.data.addElement(textData);
		
		params.data.addElement(widths);

		for (int i = 0; i < candidateCards.size(); i++){
			
			CardData card = ((CardData) candidateCards.elementAt(i));
			if (card == null){// the null entry stands for no card
				textData[i][0] = "无卡";
				textData[i][1] = "";
			}else{
			    textData[i][0] = card.getCardName();
			    // The count shown is computed against selectedSlot, which must already point at
			    // the slot these candidates were filtered for.
			    textData[i][1] = computeCardLimit(selectedSlot, card)+"";
				
			}
			
			cells.addElement(new CellForOption());
		}
		
		candidateList.setParams(params);
		// Resets the bar selection, and the secondary card is then taken from the reset index. It
		// stays null if no row is selected.
		candidateList.reset();
		
		secondaryCard = null;		
		int index = candidateList.getSelectedIndex();
		if (index>=0){
			secondaryCard = ((CardData) candidateCards.elementAt(index));
		}
	}

	// rebuild the team overview list and the slot card images
	private void showTeamOverview(){
		// Lists slots from groups A and B only. Group C slots are shown as portraits instead,
		// indexed by their position in troughsC.
		Vector slotList = new Vector();	
		
		for (int i = 0; i < GameState.troughsA.size(); i++){
			slotList.addElement(GameState.troughsA.elementAt(i));
		}
		for (int i = 0; i < GameState.troughsB.size(); i++){
			slotList.addElement(GameState.troughsB.elementAt(i));
		}
		CardRenderer cr = new CardRenderer();
		for (int i = 0; i < GameState.troughsC.size(); i++){
			BuildingData ts1 = (BuildingData)GameState.troughsC.elementAt(i);
			setSlotImage(ts1.occupant, i);
		}
		showSlotDetails(slotList);
	}
	
	// confirm equip action triggered by equipment screen
	private void equipCandidate()
	{
		// Works on the row selected in the slot list. Element 2 of its params gives the
		// BuildingData and element 0 the text table, so the table row is updated in place without
		// a rebuild.
		int slotToReplaceWith = teamList.getSelectedIndex();
		
		Vector vector = ( Vector ) ( teamList.getParams().data.elementAt(2));
		BuildingData slot = ( BuildingData ) vector.elementAt( slotToReplaceWith );
		// element 0 holds the displayed text table
		String [][] textData = (String [][])(teamList.getParams().data.elementAt(0));

		// Choosing the "none" entry empties the slot without any capacity check.
		if (secondaryCard == null){
		    textData[slotToReplaceWith][1] = "未装备";
		}else{
			// ensure there is capacity left
			int percap = computeCardLimit(this.selectedSlot, secondaryCard);

			// A card that cannot field even one copy is rejected with a popup, and the slot stays
			// unchanged.
			if ( percap <= 0 ){
				AttributeHolder result = new AttributeHolder();
				// The value 0 makes onDialogResult ignore whatever button closes this popup.
				result.first = 0;

				
				Popups.show(this, this, GameCanvas.graphics.getFont(), "更换失败",
				"该建筑人口上限不足，无法配置此卡牌，您可以通过升级建筑来提高建筑的人口上限。",new String[]{"确定"}, result);

				return;
			}
            
		    textData[slotToReplaceWith][1] = secondaryCard.getCardName();

		}

		    slot.occupant = secondaryCard;
		// Only slots with these three troughPos values show portraits, so only their portrait at
		// the row index is re-rendered.
		if ((slot.troughPos == 512)
				||(slot.troughPos == 1024)
		|| (slot.troughPos == 2048) )
		{
			setSlotImage(slot.occupant, slotToReplaceWith);
		}
		// update lists
		swapCard(0, secondaryCard);

		applySlotBonus(selectedSlot);
		// Allow changes to be persisted globally
		GameState.saveTrough(selectedSlot);
	}

	// rebuild the extra trough list from the given card ids
	public static void resetSlotState(int [] stamps){
		
		 // Keeps element 0, drops every other entry and appends one new opened slot per stamp.
		 // Each new slot is loaded with index i + 1. A stamp of -1 leaves the slot empty, and any
		 // other value loads that card id. The vector must hold at least one element beforehand.
		 // An empty stamps array leaves only element 0.
		 BuildingData ts0 = (BuildingData)GameState.extraTrough.elementAt(0);
		 GameState.extraTrough.removeAllElements();
		 GameState.extraTrough.addElement(ts0);
		 
		 for (int i = 0; i < stamps.length; i++){
			 BuildingData ts1 = new BuildingData();
			 ts1.load(i + 1);
			 ts1.firstTime = false;
			 // Rebases the icon frame on the level; for example an iconFrame of 5 at level 3 becomes 5
			 // - 3 + 1 = 3.
			 ts1.iconFrame = ts1.iconFrame - ts1.level + 1;
			if (stamps[i] != -1){

				CardData card = new CardData();
				card.loadCard( stamps[i] );
				ts1.occupant = card;
			}
			
			GameState.extraTrough.addElement(ts1);
		}
	}

	// shows the skill images of this card
	private void showSkillImages( int newIndex, int selection ){

		// Builds one tile per skill name. Each tile is a third of the width of rect 7 and has its
		// full height, with a border and the name text. draw places tile i at i times the tile
		// width, so three tiles fill the strip and later ones fall outside the clip.
		String [] names;
		Image [] images;

		if ( selection == 0 ){
			names = primarySkillNames;
		}
		else if ( selection == 1 ){
			names = secondarySkillNames;
		}
		else{
			names = null;
		}

		// selection must be 0 or 1 and the matching names array must already be loaded. Otherwise
		// names is null when the loop reads its length.
		if ( selection == 0 ){
			skillNameImagesPrimary = new Image[names.length];
			images = skillNameImagesPrimary;
		}
		else if ( selection == 1 ){
			skillNameImagesSecondary = new Image[names.length];
			images = skillNameImagesSecondary;
		}else{
			images = null;
		}

		for ( int i = 0; i < names.length; i++ ){
			images[i] = ImageUtils.createSolidImage(deploySprite.getRects()[7].width / 3, deploySprite.getRects()[7].height, 0x151515, 0xF5 );
			Graphics gc = images[i].getGraphics();
			ImageUtils.createTextImage(
			gc, names[i], deploySprite.getRects()[7].width );
			gc.setColor( 0x000000 );
			gc.drawRect( 0, 0, images[i].getWidth() - 1, images[i].getHeight() - 1 );
			TextRenderer.drawText( gc, "<B=0000FF>" + names[i] + "</B>", images[i].getWidth() / 2, images[i].getHeight(), images[i].getWidth(), 33 );
		}
	}

	// refresh slot data and build the page
	@Override
    public void onEnter(){
		// Reloads every trough from saved state. Empty troughs are saved back, and filled troughs
		// have their card totals recomputed before the page is built.
		for (int i = 0; i < GameState.allTroughs.size(); i++){
			BuildingData ts1 = (BuildingData)GameState.allTroughs.elementAt(i);
			GameState.loadTrough(ts1);
			if (ts1.occupant == null){
				GameState.saveTrough(ts1);
			}else{
				applySlotBonus(ts1);
			}
		}

		storyMap = GameState.getCurrentStoryMap();
		
		pageProgressText = storyMap.getMapName() + (GameState.storyStage + 1) + "/ " + storyMap.getIslandCount();
		// Must follow the storyMap assignment above, because init reaches loadSlots, which
		// reads storyMap.
		init();

		TriggerManager.register( deploySprite );
	}

	@Override
    public void onDialogResult( int which, AttributeHolder result ){
		// Only a popup whose result.first is 1 can trigger anything. The auto-assign prompt is the
		// only shown popup that sets it, and which 0 there runs the auto-assign.
		if ( result.first != 0 ){
			if ( result.first == 1 ){
				if (which == 0){
					autoAssignCards();
				}

			}
		}
	}

	// handle click, drag and swipe interactions
	@Override
    public int handleClick( int prevEvent, int event, Point coord ){
		// Returns the block id that was handled. On a drag release, this is the block pressed at
		// the start of the drag rather than the one under the finger.
		int which = 0;
		switch ( state )
		{
			case STATE_MAIN:
			which = deploySprite.findClickedBlock( coord.x, coord.y, 0 );
			// Event codes: event 3 with prevEvent 2 is a click, event 1 with prevEvent 2 a press,
			// event 1 with prevEvent 1 a move, and event 3 with prevEvent 1 a release.
			if ( event == 3 && prevEvent == 2 ) // click
			{
				switch ( which )
				{
					case 1:

					// Block 1 is the main-state back control.
					switchTo( null, 3 );

					break;

					case 2:
					case 3:// tab
					
						// Rebuilds only when the tab actually changes.
						if ( selectedFaction != which - 2 )
						{
							selectedFaction = which - 2;
							selectTab( selectedFaction );
						}
					
					break;

	
					case 5: // slot list
						teamList.onClick( coord.x, coord.y );
					break;

					case 6:
					setState( STATE_REPLACE );
					if (autoWindowSprite == null)
					{
						autoWindowSprite = new AutoWindow( ImageUtils.loadImage( "/Images/PageUI/Skin/AutoWindow2.png" ),
							"/Images/PageUI/Skin/", "AutoWindow2.sprite" );
					}
					break;
					
					case 7:
					
					// deploy forces
					if (hasAnyCard()){

						Island island = GameState.getCurrentStoryMap().getIsland(GameState.storyStage);
						
						// Stamina drops by the island's weighted value, and label 7 is incremented
						// once per deployment.
						GameState.getPlayer().addStamina(-island.getWeightedValue(), true);
						GameState.setLabel(7, GameState.getLabel(7) + 1);
						
						
						returnIndex = 10;
					
						// Disables further clicks once the deploy result has been set.
						setClickable( false );

					}else{
						Popups.show(this, null, GameCanvas.graphics.getFont(), "温馨提示", 
								"您还未携带任何卡牌，请点击右上角的更换兵种按钮，进入到更换兵种界面来装备卡牌。", new String[]{"确定"}, null);
						
					}
					
					break;
					
					case 13:// auto assign units
					AttributeHolder result = new AttributeHolder();
					result.first = 1;
					
					Popups.show(this, this, GameCanvas.graphics.getFont(), "提示", "自动配兵功能将替换掉当前卡槽上的卡牌，确定要执行自动配兵吗？",new String[]{"确定", "取 消"}, result);

					break;
				}
			}
			

			// BEGIN: drag support
			if ( event == 1 && prevEvent == 2 )
			{
				// Remembers the block under the press, so the move and release events drive the
				// same list even if the finger leaves it.
				pressedButtonId = which;
				switch ( which )
				{
					case 5:
					teamList.onPress( coord, pageCount );
					break;
				}
			}
			if ( event == 1 && prevEvent == 1 )
			{
				switch ( which )
				{
					case 5:
					teamList.onDrag( coord, pageCount );
					break;
				}
			}
			if ( event == 3 && prevEvent == 1 ){
				which = pressedButtonId;
				switch ( which ){
					case 5:
					teamList.onRelease( coord, pageCount );
					break;
				}

				System.out.println("拖拽结束了");
			// END: drag support
			
			}

			break;

			case STATE_SELECT:
			which = deploySprite.findClickedBlock( coord.x, coord.y, 0 );
			// The select state handles clicks only. Nothing in this method enters it, and setState
			// gives it no list setup.
			if ( event == 3 && prevEvent == 2 ){
				switch ( which ){
					case 1:
					setState( STATE_MAIN );
					break;

					case 6: // slot selection list
						{
						    int pre = teamList.getSelectedIndex();
							teamList.onClick( coord.x, coord.y );

							Vector slots = (Vector) teamList.getParams().data.elementAt(2);

							int index = teamList.getSelectedIndex();
							// The primary card is swapped only when the row actually changed and
							// the list is not empty.
							if(pre != index && slots.size() > 0){
								selectedSlot = (BuildingData)slots.elementAt(index);
								swapCard(0, selectedSlot.occupant);
							}
						}
					break;

					case 7:
				
					// cycle primary skill
				        {
							// Cycles through skills with wrap-around. With 3 skills, the index
							// goes 0, 1, 2, 0. Here a single skill is enough to cycle, while the
							// replace state needs more than one.
							int max = primaryCard != null ? primaryCard.getSkillCount() : 0;
							Logger.log("tempMax================ : "+max);
							if ( max > 0 ){
								primarySkillIndex++;
								if ( primarySkillIndex > max - 1 ){
									primarySkillIndex = 0;
								}
								loadSkillText( primaryCard, 0 );
								showSkillImages( primarySkillIndex, 0 );
							}
				        }
					break;

					case 9:
					// Only button 0 is handled. It lowers the count by one, not below 1, and
					// writes the value as the primary card's total.
					int actionIdx = countPanel.getButtonAt(coord.x, coord.y, 0 );

					switch (actionIdx){
						case 0:
						if ( primaryCard != null )
						{
							if ( countPanel.getSelectedValue() > 1 )
							{
								countPanel.setSelectedValue( countPanel.getSelectedValue() - 1 );
							}
							primaryCard.setTotal(countPanel.getSelectedValue());
						}

						break;
					}

					break;
				
					// toggle between card image and skill view
					case 11:
				if ( primaryCardImage != null )
				{
					primarySkillsShown = !primarySkillsShown;
				}

					break;
				}
			}

			// BEGIN: handle drag action
			if ( event == 1 && prevEvent == 2 ){
				pressedButtonId = which;
				switch ( which ){
					case 6:
					teamList.onPress( coord, pageCount );
					break;
				}
			}
			if ( event == 1 && prevEvent == 1 ){
				switch ( which ){
					case 6:
					teamList.onDrag( coord, pageCount );
					break;
				}
			}
			if ( event == 3 && prevEvent == 1 ){
				which = pressedButtonId;
				switch ( which )
				{
					case 6:
					teamList.onRelease( coord, pageCount );
					break;
				}
				System.out.println("拖拽结束了");
			}
			// END: handle drag action


			break;

			case STATE_REPLACE:
			which = deploySprite.findClickedBlock( coord.x, coord.y, 0 );
			if ( event == 3 && prevEvent == 2 ){
				switch ( which ){
					case 17:
					case 1:
					// back to the main screen
					setState( STATE_MAIN );

					break;

					case 2:// faction tab
					case 3:
					case 4:
						// Blocks 2 to 4 become tabs 0 to 2, which factionIndexMap turns into
						// groups A, B and C.
						if ( selectedFaction != which - 2 ){
							selectedFaction = which - 2;
							selectTab( which - 2 );
						}

					break;

					case 6: // view slot
						{
						    int pre = teamList.getSelectedIndex();
							teamList.onClick( coord.x, coord.y );

							Vector slots = (Vector) teamList.getParams().data.elementAt(2);

							int index = teamList.getSelectedIndex();
							// Unlike the select state, this rebuilds the primary card and the
							// candidates even when the same row is tapped again.
							if(slots.size() > 0){
								selectedSlot = (BuildingData)slots.elementAt(index);
								swapCard(0, selectedSlot.occupant);
								candidateCards = filterCardsFor(selectedSlot);
								buildCandidateList();
								secondaryCard = ((CardData) candidateCards.elementAt(candidateList.getSelectedIndex()));
								swapCard(1,secondaryCard);
							}
						}
					break;

					case 16:
					currentHint = hintTexts[2];
					if ( selectedSlot != null ){

						// Locked slots cannot be equipped, and show a tip instead.
						if ( !selectedSlot.firstTime ){
							equipCandidate();
						}else{
						    TipBar.show("<Data>1;4;1</Data><Info>卡槽未开启，无法装备卡牌</Info>");
						   }

					}
					break;

					case 7:// cycle primary skill
					{
							int max = primaryCard != null ? primaryCard.getSkillCount() : 0;
							Logger.log("tempMax================ : "+max);
							// Cycling needs at least two skills here. The secondary card cycles
							// with one.
							if ( max > 1 ){
								primarySkillIndex++;
								if ( primarySkillIndex > max - 1 ){
									primarySkillIndex = 0;
								}
								loadSkillText( primaryCard, 0 );
								showSkillImages( primarySkillIndex, 0 );
							}
				        }
					break;

					case 11:// card details, primary
					if ( primaryCard != null ){
				   	openCardDetail( primaryCard );
					}

					break;
					
				case 18: // secondary card skill names
					{
							int max = secondaryCard !=null?secondaryCard.getSkillCount():0;
							if ( max > 0 ){
								secondarySkillIndex++;
								if ( secondarySkillIndex > max - 1 ){
									secondarySkillIndex = 0;
								}
								loadSkillText( secondaryCard, 1 );
								showSkillImages( secondarySkillIndex, 1 );
							}
					}
				     
					break;

					case 19://card details, secondary
					if ( secondaryCard != null ){
				   	openCardDetail( secondaryCard );
					}

					break;
					
					case 20: // alternate card selection menu option
					{
						// Index 0 is the null "none" entry, so the secondary card may become null.
						candidateList.onClick(coord.x, coord.y);
						int index = candidateList.getSelectedIndex();
						secondaryCard = ((CardData) candidateCards.elementAt(index));
						swapCard(1,secondaryCard);
						// A picked card (past the "none" row) shows the hint to replace.
						if (index > 0){
							currentHint = hintTexts[1];
						}
					}
					break;
				}
			}

			// BEGIN: drag interactions
			if ( event == 1 && prevEvent == 2 ){
				pressedButtonId = which;
				switch ( which ){
					case 6:
					teamList.onPress( coord, pageCount );
					break;
					case 20:
					candidateList.onPress( coord, pageCount );
					break;
				}
			}
			if ( event == 1 && prevEvent == 1 ){
				switch ( which ){
					case 6:
					teamList.onDrag( coord, pageCount );
					break;
					case 20:
					candidateList.onDrag( coord, pageCount );
					break;
				}
			}
			if ( event == 3 && prevEvent == 1 ){
				which = pressedButtonId;
				switch ( which ){
					case 6:
					teamList.onRelease( coord, pageCount );
					break;
					case 20:
					candidateList.onRelease( coord, pageCount );
					break;
				}
				System.out.println("拖拽结束了");
			}

			// END: drag interactions

			break;

			default:
			break;
		}

		return which;
	}

	// suspends processing of the page
	@Override
    public void onExit(){
		clear();
		// Sets paused after clear, and start resets it to false.
		paused = true;
	}

	// releases resources
	public void clear(){
		primaryCardImage = null;
		secondaryCardImage = null;
		skillNameImagesPrimary = null;
		skillNameImagesSecondary = null;
		teamList = null;
		candidateList = null;

		secondarySkillIndex = 0;
		primarySkillIndex = 0;
		candidateCards = null;
		autoWindowSprite = null;
		slotListsByFaction = null;
	}
	
	// whether any slot holds a card
	public boolean hasAnyCard(){
		// Scans groups A, B and C only. extraTrough occupants do not count.
		boolean result = false;
		
		Vector vectors[] = new Vector[]{(Vector)GameState.troughsA, (Vector)GameState.troughsB, (Vector)GameState.troughsC};
		for (int i = 0; i < vectors.length; i++){
			Vector v1 =vectors[i];
			for (int j = 0; j < v1.size(); j++){
				BuildingData ts1 = (BuildingData)v1.elementAt(j);
				if (ts1.occupant != null){
					result = true;
					break;
				}
			}
		}
		
		return result;
	}

	// auto-equip algorithm: each open slot gets the fitting card with the highest max count
	public void autoAssignCards(){
		for (int i = 0; i < GameState.allTroughs.size(); i++){
			BuildingData ts1 = (BuildingData)GameState.allTroughs.elementAt(i);
			
			if (!ts1.firstTime){// find the card
				// Index 0 is the null entry, so the scan starts at index 1. A strictly greater
				// getLimit is needed to replace the current pick, so ties keep the earlier card.
				// Limits 5, 7, 7 choose the first 7. The raw card limit is used, not
				// computeCardLimit, so the building may still cap the total that applySlotBonus
				// sets.
				Vector list = filterCardsFor(ts1);
				if (list.size() > 1){
					CardData c1 = (CardData)list.elementAt(1);
					for (int j = 2; j < list.size(); j++){
						CardData c2 = (CardData)list.elementAt(j);
						
						if (c2.getLimit() > c1.getLimit()){
							c1 = c2;
						}
					}
					if (c1 != null){
					ts1.occupant = c1;
					applySlotBonus(ts1);
					GameState.saveTrough(ts1);
					}
				}
			}
		}
		// Refreshes the main table and portraits so the new occupants appear.
		showTeamOverview();
	}

    // opens the card detail page
	public void openCardDetail( CardData card ){
		// Opens the detail page at a fixed 480 by 800 size. It is entered and started before the
		// card is set, and then attached as this page's child.
		SkillDetailPage detailPage = new SkillDetailPage( 480, 800, pageCount );
		detailPage.enter();
		detailPage.startPage();
		detailPage.setCard( card );
		detailPage.setParent( this );
		setChild( detailPage );
	}

	// load sprites and hint texts and fill the slot lists
	public void init(){
		// The three hints are shown on entering replace, after picking a candidate and after
		// pressing replace, in that order.
		hintTexts = new String[3];
		hintTexts[0] = "左侧选择建筑物，右侧选择出战兵种";
		hintTexts[1] = "点击更换按钮，将其添加到阵容中";
		hintTexts[2] = "点击卡牌图片可产看其所带技能";
		systemIconSprite = new Sprite( "/Images/PageUI/Skin/", "SystemIcon.sprite" );
		systemIconSprite.load();
		// Three entries, matching the three portrait areas 8, 9 and 10 that draw uses.
		slotCardImages = new Image[3];
		teamSprite = new Sprite( "/Images/PageUI/Skin/", "BattleReady_Team.sprite" );
		teamSprite.load();
		factionSprite = new Sprite( "/Images/PageUI/Skin/", "BattleReady_Faction.sprite" );
		factionSprite.load();
		teamList.setBounds( deploySprite.getRects()[5] );
		cardSlotWidth = deploySprite.areas[8].width;
		cardSlotHeight = deploySprite.areas[8].height;
		// loadSlots runs before selectTab because the team overview reads the slot vectors it has
		// just cleaned. selectTab switches on state, which defaults to the main state.
		loadSlots();
		selectTab( TAB_TEAM );
		if ( GameState.storyMapId == 0 && GameState.storyStage == 2 ){
			GameState.setLabel( 5, 1 );
		}
	}

	// recover from paused state
	@Override
    public void start(){
		paused = false;
	}

	@Override
    public void update(){
		// pageCount is passed to the list press, drag and release handlers.
		pageCount++;
		deploySprite.update();
	}

    private static final int STATE_MAIN = 0;
    private static final int STATE_SELECT = 1;
    private static final int STATE_REPLACE = 2;

	/**
	 * Initialised with the field declaration, so the state is main before the constructor body
	 * runs.
	 */
	private int state = STATE_MAIN;

        private int unusedCounter = 1;

	@Override
    public void draw( Graphics gc ){
		gc.setColor( tintColor );
		// Limits drawing to the page rectangle at the current offset.
		gc.setClip( offsetX, offsetY, screenWidth, screenHeight );
		deploySprite.draw( gc, offsetX, offsetY );
	    int y;
	
		switch ( state ){
			case STATE_MAIN:// main interface

			Rect pp;

			pp = deploySprite.areas[12];
	
			// Anchor 3 combines HCENTER and VCENTER in the MIDP Graphics constants. Anchor 20,
			// used below, is TOP | LEFT.
			TextRenderer.drawText(gc, pageProgressText, pp.centerX, pp.centerY, 0xffff, 3);

			factionSprite.draw(gc, deploySprite.getRects()[4].x, deploySprite.getRects()[4].y );


			// column header icons
			int[] iconXs = new int[]{50, 138, 235, 305, 369, 437};
			// The header row sits at y = 134. Icon frames are paired by index with the x positions
			// above.
			y = 47 + 87;
			int[] iconFrames = new int[]{14, 13, 7, 8, 9, 10};
			for (int i = 0; i < iconXs.length; i++){
			systemIconSprite.setFrame(iconFrames[i]);
			systemIconSprite.draw(gc, iconXs[i], y );
			}

			teamList.draw(gc);


			// slot card portraits

			Rect vp[] = new Rect[]{deploySprite.areas[8], deploySprite.areas[9], deploySprite.areas[10]};
			// Null entries are skipped, so empty or unfilled portrait areas stay blank.
			for (int i = 0; i < slotCardImages.length; i++){
				if (slotCardImages[i] != null)
				gc.drawImage(slotCardImages[i], vp[i].centerX, vp[i].centerY, 3);
			}
			
			break;

			case STATE_SELECT:
			case STATE_REPLACE:
			teamSprite.draw( gc, deploySprite.getRects()[5].x, deploySprite.getRects()[5].y );

			// column header icons
			iconXs = new int[]{50 + 10, 50 + 130};
			// Select and replace use two header icons for the two-column slot list, at y = 87.
			y = 47 + 40;
			int[] iconFrames2 = new int[]{14, 13};
			for (int i = 0; i < iconXs.length; i++){
			systemIconSprite.setFrame(iconFrames2[i]);
			systemIconSprite.draw(gc, iconXs[i], y );
			}

			teamList.draw( gc );

			// primary card image
			if ( primaryCardImage != null ){
				// The skill view draws the translucent frame and clips to rect 7. It draws every
				// name tile half a tile lower, then the selected tile at the top of the strip so
				// it stands out. It then restores the full-screen clip before drawing the
				// description.
				if ( primarySkillsShown ){
				gc.drawImage(popupFrame, deploySprite.getRects()[11].x, deploySprite.getRects()[11].y, 20);
				
				gc.clipRect( deploySprite.getRects()[7].x, deploySprite.getRects()[7].y, deploySprite.getRects()[7].width, deploySprite.getRects()[7].height );
				for ( int i = skillNameImagesPrimary.length - 1; i >= 0; i-- ){
					gc.drawImage( skillNameImagesPrimary[i], i * skillNameImagesPrimary[i].getWidth() + deploySprite.getRects()[7].x, deploySprite.getRects()[7].y + skillNameImagesPrimary[i].getHeight() / 2, 20 );
				}
				gc.drawImage( skillNameImagesPrimary[primarySkillIndex], primarySkillIndex * skillNameImagesPrimary[primarySkillIndex].getWidth() + deploySprite.getRects()[7].x, deploySprite.getRects()[7].y, 20 );
				gc.setClip( 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight );
		
				TextRenderer.drawText(gc, this.primarySkillDescs[primarySkillIndex], deploySprite.getRects()[11].x, deploySprite.getRects()[11].y, deploySprite.getRects()[11].width, 20 );
				}else{
			gc.drawImage(primaryCardImage, deploySprite.getRects()[10].x, deploySprite.getRects()[10].y, 20);
				}
				}

				// secondary card
			if ( state == STATE_REPLACE ){
				candidateList.draw( gc );
				if (secondaryCardImage != null){
					if (secondarySkillsShown){
					gc.drawImage(popupFrame, deploySprite.getRects()[19].x, deploySprite.getRects()[19].y, 20);
					
					// BEGIN: draw skills image
					gc.clipRect( deploySprite.getRects()[18].x, deploySprite.getRects()[18].y, deploySprite.getRects()[18].width, deploySprite.getRects()[18].height );
					
					for ( int i = skillNameImagesSecondary.length - 1; i >= 0; i-- )
					{
						gc.drawImage( skillNameImagesSecondary[i], i * skillNameImagesSecondary[i].getWidth() + deploySprite.getRects()[18].x, deploySprite.getRects()[18].y + skillNameImagesSecondary[i].getHeight() / 2, 20 );
					}

					gc.drawImage( skillNameImagesSecondary[secondarySkillIndex], secondarySkillIndex * skillNameImagesSecondary[secondarySkillIndex].getWidth() + deploySprite.getRects()[18].x, deploySprite.getRects()[18].y, 20 );
					// END: draw skills image

					gc.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
					
					
					// BEGIN: draw skill descriptions
					TextRenderer.drawText(gc, this.secondarySkillDescs[secondarySkillIndex], deploySprite.getRects()[19].x, deploySprite.getRects()[19].y, deploySprite.getRects()[19].width, 20 );
					// END: draw skill descriptions
					}else{
			gc.drawImage(secondaryCardImage, deploySprite.getRects()[14].x, deploySprite.getRects()[14].y, 20);
					}
				}

				// menu button
				
				Rect dp5 = null;

				
				dp5 = deploySprite.getRects()[16];
				PageWindow.drawButton(gc, dp5.centerX, dp5.centerY, "更换", autoWindowSprite);
				
				dp5 = deploySprite.getRects()[17];
				PageWindow.drawButton(gc, dp5.centerX, dp5.centerY, "完成", autoWindowSprite);
				
				
				dp5 = deploySprite.getRects()[15];
				TextRenderer.drawText(gc, this.currentHint, dp5.x, dp5.y, dp5.width, 20 );

			}else{
				countPanel.draw(gc );
				PageWindow.drawButton( gc, deploySprite.getRects()[8].centerX, deploySprite.getRects()[8].centerY, "更换", PageWindow.skin);
				// The x position comes from rect 20 and the y position from rect 8, so this button
				// sits on the same row as the replace button.
				PageWindow.drawButton( gc, deploySprite.getRects()[20].centerX, deploySprite.getRects()[8].centerY, "最大", PageWindow.skin);

				gc.setColor( 0xFFFFFF );
			if ( primaryCard != null )
			{
			}


			}
			
			break;

		default:
		break;
		}
	}

}
