/*
 * Models one unit on the battle board, built either from a card by initFromCard or from a sprite
 * pack as an object by initAsObject, and holds its hp, position, collision boxes, skills and
 * per-turn damage accumulators. update advances the sprites and runs updateState for the current
 * numeric state, while move and attack read BattlePage's shared unit list and first-tick flag to
 * find blockers and targets. Most state changes are queued with setPendingState and take effect
 * only when restoreState runs. Skills fire through applySkill at numbered trigger timings and
 * write bonuses, damage or counters onto chosen units. On a turn tick endTurn resolves the
 * accumulated damage, clears the modifiers and queues state 8 once hp has run out.
 */
package com.game.core;

import com.game.anim.Animatable;
import com.game.engine.data.BuildingData;
import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.widget.Sprite;
import javax.microedition.lcdui.Graphics;
import com.game.ui.BattlePage;
import com.ui.util.RandomUtil;
import java.util.Vector;

/**
 * 战斗单位类
 * 
 */
public class BattleUnit implements Animatable 
{
/**
 * Copied into moveStep by the constructor and on every turn tick in endTurn, so a skill's change
 * to moveStep lasts only until the next turn tick.
 */
public int defaultStep=2;
/**
 * Read only in state 8: when true the unit goes to state 10 and walks off the right edge instead
 * of paying out the coin or soul effects.
 */
public boolean autoMode=false;
	
	/**
	 * Other states are raw numbers; the code uses 0, 2, 3, 4, 6, 7, 8 and 10, and updateState acts
	 * on 0, 4, 6, 7, 8 and 10.
	 */
	public static final int STATE_NONE = 0;
	
	/**
	 * Changed at once only through setState, which changeState calls; restoreState copies
	 * nextState into it.
	 */
	private int state = STATE_NONE;

	/**
	 * Values for moveDirection: LEFT and RIGHT make move step along y through stepAlongLane, UP
	 * and DOWN make it move along x through retreatAlongLane. Objects use 0, which matches none of
	 * them, so they never move.
	 */
	public static final byte FACING_LEFT = 0x01;
	public static final byte FACING_RIGHT = 0x02;
	public static final byte FACING_UP = 0x03;
	public static final byte FACING_DOWN = 0x04;
	
	//单位类型

	public static final byte TYPE_SOLDIER = 0x0;
	/**
	 * Compared with cardType, which initFromCard copies from the card; the code also tests types
	 * 1, 3 and 4 as raw numbers, with 3 set by initAsObject.
	 */
	public static final byte TYPE_ARCHER = 0x2;
	public static final byte TYPE_CASTLE_GATE = 0x6;
	public static final byte TYPE_FLYER = 0x4;

	public static final byte ROLE_NONE = 0x00;
	public static final byte ROLE_MELEE = 0x01;
	public static final byte ROLE_RANGED = 0x02;
	public static final byte ROLE_CASTLE = 0x03;
	public static final byte ROLE_HERO = 0x04;
	public static final byte ROLE_SUPPORT = 0x05;
	public static final byte ROLE_SIEGE = 0x06;
	public static final byte ROLE_TOTEM = 0x07;
	public static final byte ROLE_SUMMON = 0x08;
	public static final byte ROLE_BOSS = 0x09;
	public static final byte ROLE_ELITE = 0x0A;
	
	public static final byte SIDE_PLAYER = 0x01;        // 我方
	/**
	 * Widened to int this is -1, so an enemy's team field holds -1 and tests such as team == -1 in
	 * applySkill match it.
	 */
	public static final byte SIDE_ENEMY = (byte)0xFF;   // 敌方

    public static int unitSerial;
	/**
	 * Set from the card in initFromCard; skill operation 8 can lower maxHpValue and clamps hp to
	 * it.
	 */
	private int hp;
	private int maxHpValue;
	public CardData card;
	/**
	 * cardType holds the card type from initFromCard, or 3 for objects from initAsObject; team holds
	 * SIDE_PLAYER or SIDE_ENEMY. A test such as cardType != SIDE_PLAYER therefore compares the card
	 * type with 1.
	 */
	public int cardType;

	/**
	 * Base values that attack scales by critMultiplier into the target's killDamage and
	 * destroyDamage; skill operations 9 and 10 overwrite them.
	 */
	private int rawAttack;
	private int rawDestroy;
	/**
	 * Written only by setTarget, which stores the column index in gridY and the row index minus
	 * one in gridX.
	 */
	private short gridX;
	private short gridY;
	
	private Sprite mainSprite;
	private Sprite haloSprite;
	Sprite effectSprite;
	private Animatable listener;
	/**
	 * Facing argument that restoreState passes to changeState together with nextState.
	 */
	private int nextStateArg;

	/**
	 * Counts update calls and wraps back to 0 in update.
	 */
	private int frameCounter;
	/**
	 * Shared scratch box: move sets it to the absolute body box, isPathClear then overwrites its x
	 * and y with the probe origin, and collectTargets reads that origin right after its own
	 * isPathClear call.
	 */
	Rect probeBox;

	/**
	 * initFromCard fills it with one copy of the body box; isPathClear and collectTargets offset
	 * each entry from the probe origin.
	 */
	public Rect[] hitBoxes;
	/**
	 * Holds offsets from position, not screen coordinates: initFromCard centres it horizontally on
	 * position.x and places it wholly above position.y.
	 */
	public Rect bodyBox;							//the whole character box
	/**
	 * Scratch boxes that isPathClear and collectTargets refill for every unit they test, holding
	 * the other unit's absolute body box and this unit's shifted hit box; they carry nothing
	 * between calls.
	 */
	private Rect tempBox;						//common use
	private Rect tempHitBox;
	
	/**
	 * Filled by collectTargets through addTarget, so it holds each unit at most once; attack uses
	 * at most attackLimit of them, in list order.
	 */
	private Vector targets;
	/**
	 * Skill objects loaded in initFromCard, one per skill id on the card; initAsObject empties it.
	 */
	public Vector skills;
	private int volumeHeight;
	/**
	 * Also tested by skill condition 14, which needs an exact match; initAsObject sets 3.
	 */
	public int armor;
	/**
	 * Card volume width: it sets the body width in grid cells, the starting cooldown and the
	 * offset inside a halo frame block.
	 */
	private int size;
	/**
	 * SIDE_PLAYER or SIDE_ENEMY; switchSide flips it for type-0 units, and collectTargets searches
	 * only the opposite team.
	 */
	public int team;
	public int moveDirection;
	/**
	 * Foot point of the unit; sprite, halo and overlay are drawn here and bodyBox is offset from
	 * it.
	 */
	private Point position;
	public Point lastTouch;
	/**
	 * Forward moves use its magnitude; skill operations 5, 12 and 21 overwrite it, and a negative
	 * value is what lets a blocked unit back up in retreatAlongLane.
	 */
	public int moveStep;
	public int attackCount;

	int width;
	/**
	 * While set, draw hides the halo and main sprite and shows this instead; update drops it once
	 * finished.
	 */
	private Sprite overlaySprite;

	/**
	 * Subtracted from the turn's damage after reductions and then zeroed, so unused shield does
	 * not carry into the next turn.
	 */
	private int shield;
	private int bonusAttack;
	private int bonusDefence;
	private int bonusHit;
	/**
	 * Added to damageDealt in getTotalBonus and taken off killDamage or destroyDamage, never off
	 * trueDamage.
	 */
	private int damageReduction;
	/**
	 * Starts at max(1, 4 - size) and drops by one each turn tick; the unit cannot be picked as a
	 * target until it goes below zero.
	 */
	private int cooldown;
	
	/**
	 * Per-turn bonuses on this unit as attacker, written by skill operations 1 to 3 and added to
	 * the raw values in attack; resetModifiers clears them each turn tick.
	 */
	private int attackBonusY;
	private int destroyBonusY;
	private int trueDamageBonusY;
	/**
	 * Damage piled onto this unit as a target by attackers and by skill operations 24 to 26,
	 * resolved in applyDamageReduction on the next turn tick and then cleared.
	 */
	private int trueDamage;
	private int killDamage;
	private int destroyDamage;
	
    /**
     * Caps how many collected targets attack and cancelAttack process; initFromCard sets it to
     * volume height plus one and skill operation 23 overwrites it.
     */
    public int attackLimit;
    /**
     * These four counters are raised by skill operations 15 to 18 and compared with a threshold by
     * skill conditions 9 to 12; resetModifiers does not clear them.
     */
    public int attackCounter;
	public int defendCounter;
	public int lockCounter;
	public int regenCounter;
	/**
	 * 暴击倍率，标准值100%
	 */
	private int critMultiplier=100;
	private int critBonus=0;
	/**
	 * Reset to 0 only in initFromCard; getTotalBonus adds it to damageReduction.
	 */
	private int damageDealt=0;
	/**
	 * 禁止移动回合数
	 */
	private int stunTurns= 0;
	/**
	 * 死亡标记
	 */
	private boolean dying=false;
	
	/**
	 * Size of the character sprite's first rectangle, taken in initFromCard.
	 */
	private short spriteWidth;
	private short spriteHeight;

	/**
	 * Set through setLinkedUnit; skill apply-target 9 redirects an effect from each attacked unit
	 * to its linked unit.
	 */
	BattleUnit linkedUnit;

	int probeIndex = 0;
	
	/**
	 * Starts equal to state, so restoreState changes nothing until some call queues a different
	 * state.
	 */
	private int nextState = state;
	
	/**
	 * Creates only the scratch boxes and lists; stats, sprite and hitBoxes come later from
	 * initFromCard or initAsObject. Player units start facing down and enemies up, which makes
	 * move push them along x in opposite directions.
	 */
	public BattleUnit(int team) 
	{
		probeBox = new Rect(0, 0, 1, 1, "xywh");
		bodyBox = new Rect(0, 0, 0, 0, "xywh");
		tempBox = new Rect(0, 0, 0, 0, "xywh");
		tempHitBox = new Rect(0, 0, 0, 0, "xywh");
		targets = new Vector();
		skills = new Vector();
		this.team = team;
		if(team == SIDE_PLAYER)
		{
			moveDirection = FACING_DOWN;
		}
		else
		{
			moveDirection = FACING_UP;
		}
		position = new Point();
		lastTouch = new Point();
		moveStep = defaultStep;
	}
	/**
	 * Same as the team constructor followed by initFromCard, which leaves the unit in state 0.
	 */
	public BattleUnit(int team,CardData cd) 
	{

		this(team);
		initFromCard(cd);
	}

	/**
	 * Sets the state field only; the sprite frame is handled by changeState.
	 */
	private void setState(int st) 
	{
		state = st;
	}
	
	/**
	 * Moves along y by |moveStep| * distance, where move passes -1 for FACING_LEFT and 1 for
	 * FACING_RIGHT, provided the path is clear and the shifted body box stays inside playRect. On
	 * the first tick it also queues state 2 and resets moveDirection to the team default, blocked
	 * or not, so a sideways direction from skill operation 12 lasts only until that tick. Example:
	 * moveStep 3 facing right adds 3 to y.
	 */
	private void stepAlongLane(int distance)
	{
		int d = Math.abs(moveStep);
		d *= distance;
		int testX = position.x + bodyBox.x;
		int testY = position.y + d + bodyBox.y;
		int ex = testX + bodyBox.width;
		int ey = testY + bodyBox.height;
		boolean inBounds = isInsideBounds(testX, testY, ex, ey);
		if(isPathClear() && inBounds)
		{
			if(BattlePage.isFirstTick())
			{
				this.setPendingState(2, 0);
				if(team == SIDE_PLAYER)
				{
					moveDirection = FACING_DOWN;
				}
				else if(team == SIDE_ENEMY)
				{
					moveDirection = FACING_UP;
				}
				setPosition(position.x, position.y + d);
			}
			else
			{
				setPosition(position.x, position.y + d);
			}
		}
		else
		{
			if(BattlePage.isFirstTick())
			{
				this.setPendingState(2, 0);
				if(team == SIDE_PLAYER)
				{
					moveDirection = FACING_DOWN;
				}
				else if(team == SIDE_ENEMY)
				{
					moveDirection = FACING_UP;
				}
			}
		}
		return;
	}
	
	/**
	 * Moves along x by the signed moveStep * distance. When blocked, the first tick queues state 3
	 * with argument 2. Later ticks move only if moveStep is negative and the shifted box stays in
	 * playRect. When the path is clear, units whose type is 1 do not move.
	 */
	private void retreatAlongLane(int distance)
	{
		if (!isPathClear())
		{
			if(BattlePage.isFirstTick())
			{
				setPendingState(3, 2);
			}
			else
			{
				// Reached only on ticks after the first while blocked. A negative moveStep, as
				// skill operation 5 or 21 can set, backs the unit away: moveStep -2 with distance
				// 1 shifts x by -2 if the shifted box stays inside playRect.
				if (moveStep < 0)
				{
					int patX = position.x + (moveStep * distance) + bodyBox.x;
					int patY = position.y + bodyBox.y;
					int ex = patX + bodyBox.width;
					int ey = patY + bodyBox.height;
					if(isInsideBounds(patX, patY, ex, ey))
					{
						setPosition(position.x + (moveStep * distance), position.y);
					}
				}
			}
		}
		else
		{
			if(this.cardType != SIDE_PLAYER)
				{
			setPosition(position.x + (moveStep * distance), position.y);
				}
		}
		return;
	}
	
	/**
	 * 路径判定
	 */
	private boolean isPathClear() 
	{

		// Vertical facings shift the probe along x and left or right facings shift it along y, by
		// |moveStep| toward the facing. Example: facing up, position.x 100 and moveStep 2 give a
		// probe x of 98.
		int vector;
		if(isFacingVertical())
		{
			if(moveDirection == FACING_UP)
				vector=-1;
			else 
				vector=1;
			probeBox.x = position.x + Math.abs(moveStep) * vector;
			probeBox.y =  position.y;
		}
		else
		{
			if(moveDirection == BattleUnit.FACING_LEFT)
				vector=-1;
			else 
				vector=1;
			probeBox.x = position.x ;
			probeBox.y = position.y + Math.abs(moveStep) * vector ;
		}
		BattleUnit u;
		for(int i=0; i<BattlePage.unitList.size(); i++)
		{
			u = (BattleUnit) BattlePage.unitList.elementAt(i);
			if(this == u)
			{
				continue;
			}
			
			// A negative vector, meaning up or left, looks only at player units; any other facing
			// looks only at enemy units.
			int tt=vector==-1?BattleUnit.SIDE_PLAYER:BattleUnit.SIDE_ENEMY;	//目标的敌方判定
			if(u.team != tt)
			{
				continue;
			}
			tempBox.x = u.getX() + u.bodyBox.x;
			tempBox.y = u.getY()+ u.bodyBox.y;
				           
			tempBox.width = u.bodyBox.width;
			tempBox.height = u.bodyBox.height;
			
			// Each hit box is shifted from the probe origin and tested against the other unit's
			// absolute body box; units in state 8 or 6 do not block, and the first blocking
			// overlap ends the search with false.
			for(int j = 0; j < hitBoxes.length; j++)
			{
				tempHitBox.x = probeBox.x + hitBoxes[j].x;
				tempHitBox.y = probeBox.y + hitBoxes[j].y;
				tempHitBox.width = hitBoxes[j].width;
				tempHitBox.height = hitBoxes[j].height;
				if(Collision.intersects(tempHitBox, tempBox))
				{
					if(u.getState() == 8 || u.getState() == 6)
					{
						continue;
					}
					else
					{
						return false;
					}
				}
			}
		}
		
		return true;
	}
	/**
	 * Rebuilds targets from scratch. The search runs only when isPathClear reports a blocker, and
	 * it relies on the probe origin that call leaves in probeBox.
	 */
	private void collectTargets() 
	{
		targets.removeAllElements();
		if(!isPathClear())
		{
			int vector;
			// Unlike isPathClear, the side searched comes from team, not from moveDirection:
			// enemies look at players and players at enemies.
			if(team == BattleUnit.SIDE_ENEMY)
				vector=-1;
			else 
				vector=1;
			BattleUnit u;
			for(int i=0; i<BattlePage.unitList.size(); i++)
			{
				u = (BattleUnit) BattlePage.unitList.elementAt(i);
				if(this == u)
				{
					continue;
				}
				int tt=vector==-1?BattleUnit.SIDE_PLAYER:BattleUnit.SIDE_ENEMY;	//目标的敌方判定
				if(u.team != tt)
				{
					continue;
				}

				tempBox.x = u.getX() + u.bodyBox.x;
				tempBox.y = u.getY()+ u.bodyBox.y;
				           
				tempBox.width = u.bodyBox.width;
				tempBox.height = u.bodyBox.height;
				for(int j = 0; j < hitBoxes.length; j++)
				{
					tempHitBox.x = probeBox.x + hitBoxes[j].x;
					tempHitBox.y = probeBox.y + hitBoxes[j].y;
					tempHitBox.width = hitBoxes[j].width;
					tempHitBox.height = hitBoxes[j].height;
					// A unit qualifies only if it overlaps, has left cooldown, is not in state 8
					// or 6 and is not type 1. Objects never get a cooldown set, so they start at 0
					// and can be targeted only after a turn tick lowers it. The break adds each
					// unit once.
					if(Collision.intersects(tempHitBox, tempBox) && !u.isCoolingDown()
							&& u.getState() != 8 && u.getState() != 6 && u.cardType != SIDE_PLAYER)
					{
						addTarget(u);
						break;
					}
				}
			}
		}
	}
	public void drawHalo(Graphics g)
	{
		if (haloSprite != null)
		{
			haloSprite.draw(g, getX(), getY());
		}
	}
	
	/**
	 * 设置目标坐标
	 * @param x
	 * @param y
	 */
	public void setTarget(int x, int y)
	{
		// Integer division turns the touch point into board cells; the x column goes into gridY
		// and the y row minus one into gridX. Example: board at (10, 100), cells 20 by 30, touch
		// (55, 190) gives gridY 2 and gridX 2.
		lastTouch.x = x;
		lastTouch.y = y;
		
		gridY = (short)((x - BattlePage.boardRect.x) / ScreenConfig.gridWidth);
		gridX = (short)((y - BattlePage.boardRect.y) / ScreenConfig.gridHeight - 1);
	}
	
	/**
	 * 直接改变状态
	 * @param st
	 * @param facing
	 */
	public void changeState(int st, int facing)
	{
		setState(st);
		// Passing -1 keeps the current sprite frame, as the queued state 10 from autoMode and
		// state 6 from skill operation 14 do.
		if(facing != -1)
		{
			setFacing(facing);
		}		
	}
	
	/**
	 * Only records the request; restoreState applies it. A later call before then replaces an
	 * earlier one, so whichever request comes last wins.
	 */
	public void setPendingState(int st, int facing)
	{
		nextState = st;
		nextStateArg = facing;
	}
	
	/**
	 * Per-update behaviour of the current state; states 2 and 3 have no case here and do nothing
	 * in this method.
	 */
	private void updateState() 
	{
		
		switch(state)
		{
		// Trigger 12 fires before the state decision and trigger 1 after it. Type 2 changes to
		// state 3 at once; others queue state 2.
		case 0:
			applySkill(null, 12);
			if(cardType==2)
				{
				this.changeState(3, 0);}
			else
				{this.setPendingState(2, 0);}
			applySkill(null, 1);
			break;

		case 4:
			// Only objects leave state 4, returning to state 0 once their sprite animation
			// finishes.
			waitForTurn();
			break;
			
		case 6:
			if(card.getType()==4)
			{
				System.out.println("---------------=============");
				System.out.println("kkkkkkkk : " + state);
			}
			// This runs on every update while in state 6; a unit marked dying returns its card once.
			if(dying == true)
				{
					if(team == SIDE_ENEMY)
						{
						GameState.addBundleCard(card);
						}
					else if(team == SIDE_PLAYER)
						{
						GameState.addCardByType(card);
						}
					dying = false;
				}
			break;

		case 7:
			Logger.log("----------STATE_WAIT");
			break;
			
		case 8:
			// In state 8 the death animation plays first, and the reward branch runs once the
			// sprite reports finished. State 6 is only queued here, so restoreState has to apply
			// it before the next update, or the branch pays out again.
			if(autoMode==true)
				{
				setPendingState(10, -1);
				this.getSprite().setFrame(0);
				}
			else
			if(getSprite().isFinished())
				{
				setPendingState(6, 4);
				Rect[] rect = BattlePage.getInstance().pageSprite.areas;
				Island currentIsland = GameState.getCurrentStoryMap().getIsland(
						GameState.storyStage);
				int value;
				if(card.getType()==4)
					value=10;
				else
				{
					// The coin count is the card's volume height, capped by the mana bonus per
					// turn, and that many turns' worth is taken from the bonus. Example: volume
					// height 2, manaBonus 9, turn limit 3 give min(2, 3) = 2 coins and manaBonus
					// drops by 6 to 3. Type-4 cards always give 10 coins and leave manaBonus
					// alone.
					value = Math.min(card.getVolumeHeight(), BattlePage.getInstance().manaBonus/BattlePage.getInstance().getTurnLimit());
					BattlePage.getInstance().addManaBonus(-BattlePage.getInstance().getTurnLimit()*value);
				}
				// With no coins a single soul effect is added from the body centre toward
				// BattlePage.cursorPoint, and break leaves the case before the coin loop and the
				// sound.
				if(value==0)
					{
						Sprite soulSprite = new Sprite("/Images/Effect/", "Effect_Soul.sprite");
						soulSprite.load();
						soulSprite.autoRelease = true;
						AnimatedItem soulAnimItem = new AnimatedItem(position.x + bodyBox.centerX,  
								position.y + bodyBox.centerY, volumeHeight,
								BattlePage.cursorPoint, soulSprite);
						BattlePage.addBattleEffect(soulAnimItem);
						break;
					}
				for(int i=0; i<value; i++)
				{
					Sprite goldSprite = new Sprite("/Images/Effect/", "Effect_Gold.sprite");
					goldSprite.load();
					goldSprite.autoRelease = true;
					// Each coin starts up to 20 pixels off the body centre on each axis and is
					// aimed at a point 13 pixels left of the right edge of page area 26;
					// delayFrames of 0, 3, 6 and so on stagger the coins.
					AnimatedItem goldAnimItem = new AnimatedItem(position.x + bodyBox.centerX + RandomUtil.randomInRange(-20, 20),  
							position.y + bodyBox.centerY + RandomUtil.randomInRange(-20, 20),
							currentIsland.rewardSlot6,
							new Point(rect[26].right
									- 13 ,
									rect[26].centerY
									), goldSprite);
					goldAnimItem.delayFrames = i*3;
					BattlePage.addGoldEffect(goldAnimItem);
				}
				if(value>0)
					{
					SoundPlayer.get("gold_start").play();
					}
				}
			break;
			
		case 10:
			// Moves 8 pixels right per update until past the screen width plus 30, then queues
			// state 6.
			setPosition(position.x+8,position.y);
			if(this.getX()>(ScreenConfig.screenWidth+30))
				setPendingState(6, 4);
			break;
			
		}
	}
	public void setPosition(int xx, int yy)
	{
		position.x = xx;
		position.y = yy;
	}
	
	@Override
	public void onMessage(AttributeHolder animState) {
	}
	
	public void setListener(Animatable listener) 
	{
		this.listener = listener;
	}
	
	/**
	 * Runs every skill entry of this unit whose timing equals type. targets holds the other units
	 * involved, such as the attacker or the attacked unit, or is null. type indexes timingNames,
	 * so it must lie between 0 and 12.
	 */
	public void applySkill(BattleUnit[] targets,int type)
    {
		Logger.log("名字：" + this.card.getCardName());
		String timingNames[]={
    		    "无", "进场后", "死亡后", "离场后", "移动之前", "移动之中", "移动之后",
            "攻击之前", "攻击之中", "攻击之后", "被打之前", "被打之后", "进场前"
		};
		Logger.log("当前技能计算调用时机："+timingNames[type]);
		
		if(targets==null)
		{
			Logger.log("被攻击对象NULL");
		}
		else
		{
			Logger.log("被攻击对象数目："+targets.length);
			for(int i=0;i<targets.length;i++)
			{
				Logger.log("被攻击对象"+i+"："+targets[i]);
			}
		}
		// Declared outside the loops, so an entry whose subject or apply-target code sets nothing
		// keeps whatever array the previous entry or skill left.
		BattleUnit tmp[]=null;
		BattleUnit tmpTargets[]=null;
		
		Vector sks=this.skills;
		int sksiz=sks.size();
	  for(int i=0;i<sksiz;i++)
	  {
		  Skill skill=(Skill)sks.elementAt(i);
			  Logger.log("技能ID："+skill.skillIndex);
		  for(int j=0;j<skill.getEntryCount();j++)
		  {
			  Logger.log("skill Code  "+j+" : "+skill.codeEntries[j]);
			  // parseEntry fills entryValues for entry j: [0] effect sprite number, [1] timing,
			  // [3] condition subject, [4] condition, [5] threshold, then two apply slots of
			  // target [7] and [10], operation [6] and [9], amount [8] and [11].
			  skill.parseEntry(j);
			  if (skill.entryValues[1] != type)
				continue;
			  // skillValues[j] works as a remaining-use count: it drops by one each time the entry
			  // passes, and an entry at 0 is skipped, so a count of 2 lets the entry fire twice.
			  if (skill.skillValues[j] == 0)
				continue;

			  //	判定这种效果应该发动
			  switch (skill.entryValues[3])
			  	{
	    	    	
				case 0:											//判定目标：无
					break;
				case 1:											//判定目标：自身
					Logger.log("判定目标自身");
					tmp = new BattleUnit[1];
					tmp[0] = this;
					break;
				// targets is null for the trigger timings called with null (12, 1, 4, 7, 9).
				// Subject 2 then leaves tmp null; subject 3 takes this unit alone.
				case 2:											//判定目标：敌人
					Logger.log("判定目标敌人");
					tmp=targets;
					break;
				case 3:											//判定目标：两者
					tmp= new BattleUnit[(targets == null ? 0 : targets.length) + 1];
					for (int jj = 0; jj < tmp.length - 1; jj++)
					{
						tmp[jj] = targets[jj];
					}
					tmp[tmp.length - 1] = this;
					break;
				// Castle arrays have fixed sizes of 3 or 6. More type-3 units than slots overflows
				// the array. Fewer leaves null slots, which the condition loops below dereference.
				case 4:	
					Logger.log("判定目我方城池");
					tmp = new BattleUnit[3];
					int p = 0;
					for (int k = 0; k < BattlePage.unitList.size(); k++)
					{
						BattleUnit u = (BattleUnit) BattlePage.unitList
								.elementAt(k);
						if (u.cardType == 3
								&& u.team == this.team)
						{
							tmp[p] = u;
							p++;
						}
					}
					break;
				case 5:											//判定敌方城池
					Logger.log("判定目标敌方城池");
					tmp = new BattleUnit[3];
					p = 0;
					for (int k = 0; k < BattlePage.unitList.size(); k++)
					{
						BattleUnit u = (BattleUnit) BattlePage.unitList
								.elementAt(k);
						if (u.team != this.team
								&& u.cardType == 3)
						{
							tmp[p] = u;
							p++;
						}
					}
					break;
				case 6:	
					Logger.log("判定目标双方城池");
					tmp = new BattleUnit[6];
					p = 0;
					for (int k = 0; k < BattlePage.unitList.size(); k++)
					{
						BattleUnit u = (BattleUnit) BattlePage.unitList
								.elementAt(k);
						if (u.cardType == 3)
						{
							tmp[p] = u;
							p++;
						}
					}
					break;
			}
			boolean passed = false;
			// Most conditions test every unit in tmp and fail on the first miss; codes 0 and 17
			// never read tmp, and an unknown code leaves passed false.
			switch (skill.entryValues[4])	//判定条件
			{
    		    case 0:										//无条件
            		passed = true;
            		break;
            	// Example with threshold 10: hp 12 passes condition 1, hp 8 passes condition 2,
            	// and only hp 10 passes condition 3.
            	case 1:									//生命条件（高于）
            		passed = true;
            		for(int r=0;r<tmp.length;r++) 
            		{
            			if (tmp[r].getHp() <= skill.entryValues[5])
            			{
            				passed = false;
            				break;
            			}
            		}
            		break;
            	case 2:									//生命条件（低于）
            		passed = true;
            		for(int r=0;r<tmp.length;r++) 
            		{
            			Logger.log(tmp[r].getState()+"--------- HP : "+tmp[r].getHp());
            			if (tmp[r].getHp() >= skill.entryValues[5])
            			{
            				passed = false;
            				break;
            			}
            		}
            		break;
            	case 3:									//生命条件（等于）
            		passed = true;
            		for(int r=0;r<tmp.length;r++) 
            		{
            		if (tmp[r].getHp() != skill.entryValues[5])
            			{
            				passed = false;
            				break;
            			}
            		}
            		break;
            	case 4:
            		passed = true;
            		for(int r=0;r<tmp.length;r++) 
            		{
            			if(!BattlePage.barRect.contains(tmp[r].position.x, tmp[r].position.y))
            			{
            				passed = false;
            				break;
            			}
            		}
            		break;
            	// Splits the board at boardRect.x + width / 2; a player caster needs every unit
            	// left of it, an enemy caster every unit right of it. Example: board x 0 and width
            	// 200 give 100, and x 100 fails for both sides.
            	case 5: 								//是否在边上（左）
            		passed = true;
            		if(team == BattleUnit.SIDE_PLAYER)
            		{
                		for(int r=0;r<tmp.length;r++){
            			if(tmp[r].position.x >= BattlePage.boardRect.x + BattlePage.boardRect.width
            					/ 2)
            			{
            				passed = false;
            				break;
            			}
                		}
            		}
            		else if (team == BattleUnit.SIDE_ENEMY)
            		{
                		for(int r=0;r<tmp.length;r++){
                			if(tmp[r].position.x <= BattlePage.boardRect.x + BattlePage.boardRect.width
            					/ 2)	 passed = false;
                		}
            		}
            		break;
            	// Mirror of condition 5: player casters need every unit right of the board middle,
            	// enemy casters left of it, and the middle itself fails both.
            	case 6: 								//是否在边上（右）
            		passed = true;
            		if(team == BattleUnit.SIDE_PLAYER)
            		{
                		for(int r=0;r<tmp.length;r++){
                			if(tmp[r].position.x <= BattlePage.boardRect.x + BattlePage.boardRect.width
            					/ 2)
                			{
            				passed = false;
            				break;
                			}
                		}
            		}
            		else if (team == BattleUnit.SIDE_ENEMY)
            		{
                		for(int r=0;r<tmp.length;r++){
                			if(tmp[r].position.x >= BattlePage.boardRect.x + BattlePage.boardRect.width
            					/ 2)
                				passed = false;
                		}
            		}
            		break;
            	case 7:
            		passed = true;
            		for(int r=0;r<tmp.length;r++)
            		{
            			if(Collision.intersects(tmp[r].bodyBox, BattlePage.playRect))
            			{
            				passed = false;
            				break;
            			}
            		}
            		break;
            	// Player casters need every unit's x below playRect's right edge minus 2; enemy
            	// casters need it above the left edge plus 2.
            	case 8:
            		passed = true;
            		if(team == BattleUnit.SIDE_PLAYER)
            		{
                		for(int r=0;r<tmp.length;r++)
                		{
                			if(tmp[r].position.x >= BattlePage.playRect.x 
                					+ BattlePage.playRect.width - 2)
            				{
            				passed = false;
            				break;
            				}
                		}
            		}
            		else if (team == BattleUnit.SIDE_ENEMY)
            		{
            			for(int r=0;r<tmp.length;r++)
            			{
                			if(tmp[r].position.x <= BattlePage.playRect.x 
            					+ 2)		passed = false;
            			}
            		}
            		break;
            	// Conditions 9 to 12 need each unit's attack, defend, lock or regen counter to be
            	// at least the threshold.
            	case 9: 	
            		passed = true;
            		for(int r=0;r<tmp.length;r++)
            		{
    				if (tmp[r].attackCounter < skill.entryValues[5])
    				{
    					passed = false;
    					break;
    				}
            		}
    				break;
            	case 10: 	
            		passed = true;
            		for(int r=0;r<tmp.length;r++)
            		{
    				if (tmp[r].defendCounter < skill.entryValues[5])
    				{
    					passed = false;
    					break;
    				}
            		}
    				break;
            	case 11: 	
            		passed = true;
            		for(int r=0;r<tmp.length;r++)
            		{
    				if (tmp[r].lockCounter < skill.entryValues[5])
    				{
    					passed = false;
    					break;
    				}
            		}
    				break;
            	case 12: 	
            		passed = true;
            		for(int r=0;r<tmp.length;r++)
            		{
    				if (tmp[r].regenCounter < skill.entryValues[5])
    				{
    					passed = false;
    					break;
    				}
            		}
    				break;
            	// Conditions 13 and 16 compare missing hp, maxHpValue minus hp, with the
            	// threshold: 13 needs at most the threshold and 16 at least. Example: max 20, hp
            	// 14, threshold 5: missing 6 fails 13 and passes 16.
            	case 13:
            		passed = true;
            		for(int r=0;r<tmp.length;r++) 
            		{
            			if (tmp[r].maxHpValue - tmp[r].hp > skill.entryValues[5])
            			{
            				passed = false;
            				break;
            			}
            		}
            		break;
            	// Condition 14 needs an exact armor match; condition 15 below needs every unit to
            	// have cardType 1.
            	case 14:
            		passed = true;
            		for(int r=0;r<tmp.length;r++) 
            		{
            			if(tmp[r].armor != skill.entryValues[5])
            			{
            				passed = false;
            				break;
            			}
            		}
            		break;
            	case 15:
            		passed = true;
            		for(int r=0;r<tmp.length;r++) 
            		{
            			if(tmp[r].cardType != BattleUnit.SIDE_PLAYER)
            			{
            				passed = false;
            				break;
            			}
            		}
            		break;
            	case 16:
            		passed = true;
            		for(int r=0;r<tmp.length;r++) 
            		{
            			if(tmp[r].maxHpValue - tmp[r].hp < skill.entryValues[5])
            			{
            				passed = false;
            				break;
            			}
            		}
            		break;
            	// Rolls once for the whole entry rather than once per unit; the roll must not
            	// exceed the threshold.
            	case 17: 								//百分比条件
            		passed = true;
            		if(RandomUtil.randomInRange(1, 100) > skill.entryValues[5])
            		{
            			passed = false;
            		}
            		
            		break;
            	default:
            		break;
			}
			Logger.log("---------------: "+passed);
			if (passed)
			{
				// The use count drops before the effects run, so an entry with count 1 applies
				// once and is skipped from then on.
				skill.skillValues[j]--;
				int[] target = {7,10};
				int[] operation = {skill.entryValues[6], skill.entryValues[9]};
				int[] value = {skill.entryValues[8], skill.entryValues[11]};
				// The two apply slots run in turn, each with its own target code, operation and
				// amount.
				for (int k = 0; k < 2; k++)
				{
					switch (skill.entryValues[target[k]])	//两套{施加目标，施加效果，效果量}
					{
						case 1:											//施加目标：自身
							Logger.log("施加目标自身");
							tmpTargets = new BattleUnit[1];
							tmpTargets[0] = this;
							break;
						// With a null targets array this sets tmpTargets to null, so this slot's
						// operation and effect sprite are skipped.
						case 2:											//施加目标：敌人
							Logger.log("施加目标敌人");
							tmpTargets = targets;
							break;
						case 3:											//施加目标：两者
							Logger.log("施加目标两者");	
							tmpTargets = new BattleUnit[(targets == null ? 0 : targets.length) + 1];
							for (int jj = 0; jj < tmpTargets.length - 1; jj++)
							{
								tmpTargets[jj] = targets[jj];
							}
							tmpTargets[tmpTargets.length - 1] = this;
							break;
						case 4:	
							Logger.log("施加我方城池");
							tmpTargets = new BattleUnit[3];
							int p = 0;
							for (int mis = 0; mis < BattlePage.unitList.size(); mis++)
							{
								BattleUnit u = (BattleUnit) BattlePage.unitList
										.elementAt(mis);
								if (u.cardType == 3
										&& u.team == this.team)
								{
									tmpTargets[p] = u;
									p++;
								}
							}
							break;
						case 5:	
							Logger.log("施加目标敌方城池");
							tmpTargets = new BattleUnit[3];
							p = 0;
							for (int mis = 0; mis < BattlePage.unitList.size(); mis++)
							{
								BattleUnit u = (BattleUnit) BattlePage.unitList
										.elementAt(mis);
								if (u.cardType == 3
										&& u.team != this.team)
								{
									tmpTargets[p] = u;
									p++;
								}
							}
							break;
						case 6:	
							Logger.log("施加目标双方城池");
							tmpTargets = new BattleUnit[6];
							p = 0;
							for (int mis = 0; mis < BattlePage.unitList.size(); mis++)
							{
								BattleUnit u = (BattleUnit) BattlePage.unitList
										.elementAt(mis);
								if (u.cardType == 3)
								{
									tmpTargets[p] = u;
									p++;
								}
							}
							break;
						// Codes 7 and 8 gather every non-object unit from the shared list, of this
						// team only or of both teams, into an exactly sized array.
						case 7:	
							Logger.log("施加目标我方全体（城池除外）");
							Vector tmpTargetVector = new Vector();
							for (int k1 = 0; k1 < BattlePage.unitList.size(); k1++)
							{
								BattleUnit u = (BattleUnit) BattlePage.unitList.elementAt(k1);
								if (u.team == this.team 
										&& u.cardType != 3)
								{
									tmpTargetVector.addElement(u);
								}
							}
							{
								tmpTargets = new BattleUnit[tmpTargetVector.size()];
								for (int k1 = 0; k1 < tmpTargets.length; k1++)
								{
									tmpTargets[k1] = (BattleUnit)tmpTargetVector
									.elementAt(k1);
								}
							}
							break;
						case 8:	
							Logger.log("施加目标双方全体（城池除外）");
							tmpTargetVector = new Vector();
							for (int k1 = 0; k1 < BattlePage.unitList.size(); k1++)
							{
								BattleUnit u = (BattleUnit) BattlePage.unitList.elementAt(k1);
								if (u.cardType != 3)
								{
									tmpTargetVector.addElement(u);
								}
							}
							{
								tmpTargets = new BattleUnit[tmpTargetVector.size()];
								for (int k1 = 0; k1 < tmpTargets.length; k1++)
								{
									tmpTargets[k1] = (BattleUnit)tmpTargetVector
									.elementAt(k1);
								}
							}
							break;
						// Redirects to the linked units of the given targets; when none has one,
						// tmpTargets keeps its earlier value.
						case 9:	
							tmpTargetVector = new Vector();
							for (int k1 = 0; targets != null && k1 < targets.length; k1++)
							{
								if (targets[k1].linkedUnit != null)
								{
									tmpTargetVector.addElement(targets[k1].linkedUnit);
								}
							}
							if (tmpTargetVector.size() > 0)
							{
								tmpTargets = new BattleUnit[tmpTargetVector.size()];
								for (int k1 = 0; k1 < tmpTargets.length; k1++)
								{
									tmpTargets[k1] = (BattleUnit)tmpTargetVector
									.elementAt(k1);
								}
							}
							break;
						default:
							break;
					}
					if (tmpTargets != null)
					{
						// Operations 1 to 4, 6, 7 and 24 to 26 only adjust values that the next
						// turn tick resolves and clears; the rest overwrite stats, counters or
						// team or queue states at once. An unknown code changes nothing, but the
						// effect sprite below is still set.
						switch (operation[k])
						{
						case 1: 
							Logger.log("额外增加，Y点杀伤力");
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].attackBonusY += value[k];
							}
						break;
						case 2: 
							Logger.log("额外增加，Y点破坏力");
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].destroyBonusY += value[k];
							}
							break;
						case 3: 
							Logger.log("额外增加，Y点真实伤害力");
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].trueDamageBonusY += value[k];
							}
							break;
						// Sets rather than adds the percentage that attack applies: 200 doubles
						// this unit's damage for the turn.
						case 4: 
							Logger.log("本次攻击产生暴击倍数");
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].critMultiplier = value[k];
							}
							break;
						// Knockback: moveStep becomes the amount and state 2 is queued, skipping
						// units already in state 8 or 6; a negative amount is what lets
						// retreatAlongLane back a blocked unit away.
						case 5: 
							Logger.log("本次攻击产生击退格数");
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								if (tmpTargets[k1].getState() != 8 && tmpTargets[k1].getState() != 6) {
								tmpTargets[k1].moveStep = value[k];
								tmpTargets[k1].setPendingState(2, 0);
								Logger.log("本次攻击产生击退格数-----------------");
							}}
							break;
						case 6: 
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].damageReduction += value[k];
							}
							Logger.log("额外减少，Y点伤害（真实伤害不适用）");
							break;
						case 7: 
							Logger.log("生命增加，Y点");
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].shield += value[k];
							}
							break;
						// Example: hp 30 with amount 20 leaves max hp 20 and hp 20; hp 12 would
						// stay 12.
						case 8: 
							Logger.log("强制修正，生命最大值变为Y点");
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].maxHpValue = value[k];
								tmpTargets[k1].hp = Math.min(tmpTargets[k1].hp, tmpTargets[k1].maxHpValue);
							}
							break;
						case 9: 
							Logger.log("强制修正，原始杀伤力变为Y点");
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].rawAttack = value[k];
							}
							break;
						case 10: 
							Logger.log("强制修正，原始破坏力变为Y点");
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].rawDestroy = value[k];
							}
							break;
						case 11: 
							Logger.log("无法移动，Y回合");
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].stunTurns = value[k];
							}
							break;
						case 12: 
							Logger.log("向下移动Y格");
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].moveStep = Math.abs(value[k]);
								if (value[k] > 0)
								{
									tmpTargets[k1].moveDirection = FACING_RIGHT;
								}
								else if (value[k] < 0)
								{
									tmpTargets[k1].moveDirection = FACING_LEFT;
								}
								// Queues state 2 on each target. A value of 0 leaves
								// moveDirection unchanged.
								tmpTargets[k1].setPendingState(2, 0);
							}
							break;
						case 13: 
							Logger.log("向上移动Y格");
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								
							}
							break;
						// Drains hp to zero and queues state 6 directly, skipping state 8 and its
						// coin payout; the dying flag makes state 6 hand the card back once.
						case 14: 
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].dying = true;
								tmpTargets[k1].applyDamage(-tmpTargets[k1].hp);
								tmpTargets[k1].setPendingState(6, -1);
							}
							Logger.log("返回牌库，干死自己");
							break;
						case 15: 
							Logger.log("攻击计数器（蓄力值），增加Y点");
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].attackCounter += value[k];
							}
							break;
						case 16: 
							Logger.log("防御计数器（聚气值），增加Y点");
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].defendCounter += value[k];
							}
							break;
						case 17: 
							Logger.log("不可移动计数器（锁足值），增加Y点");
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].lockCounter += value[k];
							}
							break;
						case 18: 
							Logger.log("生命计数器（回复值），增加Y点");
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].regenCounter += value[k];
							}
							break;
						// switchSide toggles team in either direction and only for type-0 units;
						// false suppresses its effect sprite.
						case 19: 
							Logger.log("改变阵营变为敌方");
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].switchSide(false);
							}
							break;
						case 20: 
							Logger.log("改变阵营变为第三方");
							break;
	    	    	    // Sets moveStep to the amount rather than adding to it; endTurn restores
	    	    	    // defaultStep on the next turn tick.
	    	    	    case 21:									//改变移动
	    	    	    	Logger.log("移动力增加Y点");
	    	    	    	for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].moveStep = value[k];
							}
	    	    	    	break;
	    	    	    // Unlike code 14 this queues state 8, so the normal death animation and
	    	    	    // coin payout follow.
	    	    	    case 22:									//改变状态为死亡
							for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].applyDamage(-tmpTargets[k1].hp);
								tmpTargets[k1].setPendingState(8, 4);
							}
	    	    	    	break;
	    	    	    case 23:									//改变攻击目标数
	    	    	    	Logger.log("攻击目标有效数调整为Y点");
	    	    	    	for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].attackLimit =value[k];
							}
	    	    	    	break;
	    	    	    // Codes 24 to 26 add damage straight onto the targets' accumulators,
	    	    	    // resolved at their next turn tick just like attack damage.
	    	    	    case 24: 
	    	    	    	Logger.log("额外追加，Y点杀伤伤害");
	    	    	    	for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
								tmpTargets[k1].killDamage += value[k];
							}
	    	    	    	break;
	    	    	    case 25: 
	    	    	    	Logger.log("额外追加，Y点破坏伤害");
	    	    	    	for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
	    	    	    	tmpTargets[k1].destroyDamage += value[k];
							}
	    	    	    	break;
	    	    	    case 26: 
	    	    	    	for (int k1 = 0; k1 < tmpTargets.length; k1++)
							{
	    	    	    		tmpTargets[k1].trueDamage += value[k];
							}
	    	    	    	break;
	                    default:
	                    	 break;
						}
						// Every target without a playing effect gets effect sprite number
						// entryValues[0] when that is positive; a target still playing one keeps
						// it.
						for (int k1 = 0; k1 < tmpTargets.length; k1++)		// 设定效果图
						{
							if (tmpTargets[k1].effectSprite == null || (tmpTargets[k1].effectSprite != null && tmpTargets[k1].effectSprite.isFinished() == true))
							{
								int skillIndex = skill.entryValues[0];
								if (skillIndex > 0)
								{
									Sprite s = new Sprite("/Images/Effect/", 
			    	        				"SkillEffect_" + skillIndex + ".sprite");
			    	        		s.load();
			    	        		s.effectId = skillIndex;
			    	        		// Frame 0 for player units and frame 1 for enemies (team -1);
			    	        		// any other team keeps the sprite's default frame.
			    	        		if (tmpTargets[k1].team == 1)
			    	        		{
			    	        			s.setFrame(FACING_LEFT - 1);
			    	        		}
			    	        		else if (tmpTargets[k1].team == -1)
			    	        		{
			    	        			s.setFrame(FACING_RIGHT - 1);
			    	        		}
									tmpTargets[k1].setEffect(s);
								}
							}
						}
					}
	    	    	 
				}
				
			}
			  
		  }
	  }

    }
	public void setLinkedUnit(BattleUnit u)
	{
		linkedUnit = u;
	}
	/**
	 * Mode 0 only advances the effect and drops it when finished; mode 1, used by draw, also draws
	 * it at a spot chosen by effectId around the body box.
	 */
	public void drawEffect(Graphics g, int mode)
    {
		if (effectSprite != null)
		{
			if (mode == 0)
			{
		        effectSprite.update();
		        if (effectSprite.isFinished())
		        {
		        	effectSprite = null;
		        }
			}
			else if (mode == 1)
			{
		    	effectSprite.update();
		        switch (effectSprite.effectId)
		        {
		        case 1:
		        	// Effect 1 alternates between the body's right and left edge as the main
		        	// sprite's frame number switches between even and odd.
		        	if (mainSprite.getFrame() % 2 == 0)
			        {
		        		effectSprite.draw(g, position.x + bodyBox.x + bodyBox.width, 
			    		position.y);
			        }
			        else
			        {
			    		effectSprite.draw(g, position.x + bodyBox.x , 
			    		position.y);
			        }
			    	break;
		        case 3:
		        case 4:
		        case 5:
		        case 6:
		        case 13:
		        	effectSprite.draw(g, position.x + bodyBox.x + bodyBox.width / 2, 
		        		position.y);
		        	break;
		        // Effects 10 and 11 sit one body height above the foot point; switchSide gives its
		        // sprite effectId 10, so it lands here.
		        case 10:
		        case 11:
		        	effectSprite.draw(g, position.x + bodyBox.x + bodyBox.width / 2, 
			        		position.y - bodyBox.height);
		        	break;
		        // Any other effect is centred on the body box.
		        default:
		    		effectSprite.draw(g, position.x + bodyBox.x + bodyBox.width / 2, 
			        		position.y + bodyBox.y + bodyBox.height / 2);
		        	break;
		        }
		        if (effectSprite.isFinished())
		        {
		        	effectSprite = null;
		        }
			}
		}
    }
	
	/**
	 * Marks the unit as an object (type 3). bodyBox is replaced by collision box 1 of the sprite,
	 * and hitBoxes stays unset.
	 */
	public void initAsObject(String packDir, String fileName) {
		cardType = 3;
		mainSprite = new Sprite(packDir, fileName);
		mainSprite.load();
		mainSprite.looping = true;
		bodyBox = mainSprite.getRects()[1];
		// Objects get no movement: moveStep 0 and moveDirection 0 match no case in move. hp and
		// cooldown also stay at 0, since only initFromCard sets them.
		moveStep = 0;
		moveDirection = 0;
		armor = 3;
		skills.removeAllElements();
		changeState(0, 0);
	}

	/**
	 * Afterwards targets is null, so collectTargets and addTarget must not be called on this unit
	 * again.
	 */
	public void clear() {
		targets = null;
		effectSprite = null;
		card = null;
		setSprite(null);
	}

	/**
	 * Objects (type 3) route the offset to GameState money or bonus instead of hp. For other
	 * units, hp is capped at maxHpValue when healed but has no lower bound; endTurn checks for hp
	 * <= 0.
	 */
	public void applyDamage(int hpOffset) {
		if (cardType == 3) {
			if (team == SIDE_PLAYER) {
				GameState.spendMoney(hpOffset);
			} else if (team == SIDE_ENEMY) {
				GameState.addBonus(hpOffset);
			}
		} else {
			hp = Math.min(hp + hpOffset, maxHpValue);
		}
	}
	/**
	 * Writes hp without the maxHpValue cap that applyDamage keeps.
	 */
	public void setHp(int hp) {
		this.hp = hp;
	}
	/**
	 * Player units show frame facing and enemy units frame facing + 1; a state 8 queued with
	 * argument 4 shows frame 4 for players and 5 for enemies. The frame is set only when a sprite
	 * exists and the frame differs.
	 */
	public void setFacing(int facing) {

		if(team == SIDE_PLAYER)
		{
			if(getSprite() != null && getSprite().getFrame()
					!= facing)
				getSprite().setFrame(facing);
		}
		else if (team == SIDE_ENEMY)
		{
			if (getSprite() != null
					&& getSprite().getFrame() != facing + 1)
			{
				getSprite().setFrame(facing + 1);
			}
		}
		
	}
	public void setEffect(Sprite ss) {
		effectSprite = ss;
	}
	/**
	 * Vector.contains compares with equals, which BattleUnit does not override, so the same unit
	 * is never added twice.
	 */
	public void addTarget(BattleUnit u) {
		if(!targets.contains(u))
		{
			targets.addElement(u);
		}
	}
	/**
	 * Draw order is halo, main sprite, skill effect, then overlay on top. drawEffect runs in mode
	 * 1 here, so the effect animation advances once per draw call.
	 */
	public void draw(Graphics g) {
		
		if(this.getSprite() != null)
		{
			// An active overlay hides the halo and main sprite until the overlay finishes in
			// update.
			if(overlaySprite == null)
			{
				drawHalo(g);
				this.getSprite().draw(g, getX(), getY());
			}
			
			if(hitBoxes != null)
			{
			}
			
			int slotX = position.x + bodyBox.x;
			int slotY = position.y - bodyBox.height - 8;

			if (skills.size() != 0)
			{
			}

			if(cardType==SIDE_PLAYER)
			{
			}	
			
			// display draw effect
			drawEffect(g, 1);

			if(overlaySprite != null)
			{
				overlaySprite.draw(g, position.x, position.y);
			}
		}
	}
	public void setSprite(Sprite mainSprite) {
		this.mainSprite = mainSprite;
	}
	/**
	 * Copies the card's stats, loads the character sprite, sizes the body and hit boxes from the
	 * card's volume, picks the halo frame and loads the skills. Skills are appended, so calling
	 * this twice on one unit keeps the earlier skills.
	 */
	public void initFromCard(CardData cd) {
		card = cd;
		String imgID = cd.getSpriteId();
		maxHpValue = cd.getHp();
		hp = cd.getHp();
		rawAttack = cd.getAtk();
		rawDestroy = cd.getPow();
		damageDealt = 0;
		// volumeHeight holds the card's grid height, not hit points. It sizes the body box and is passed
		// as the soul effect's value.
		this.volumeHeight = cd.getVolumeHeight();
		this.size = cd.getVolumeWidth();
		// Example: size 1 gives cooldown 3, which isCoolingDown keeps true through four turn ticks
		// (3, 2, 1, 0); size 3 or more gives 1 and two turn ticks.
		cooldown = Math.max(1, 4 - this.size);
		armor = cd.getArmor();
		cardType = cd.getType();
		attackLimit= cd.getVolumeHeight()+1;

		width = cd.getSize();
		// A sprite id of "-1" falls back to Character_18.
		if(imgID.equals("-1"))
			{imgID="18";}
		Logger.log("/Images/Character/Character_" + imgID + ".sprite");
		setSprite(new Sprite(
				"/Images/Character/",
				"Character_" + imgID + ".sprite"));
		getSprite().load();
		getSprite().looping = true;
		spriteWidth = (short) (getSprite().getRects()[0].width);
		spriteHeight = (short) (getSprite().getRects()[0].height);
		// Example: size 2 and volume height 1 with 20 by 30 cells give a body box at x -20, y -30,
		// width 40, height 29, ending one pixel above position.y.
		int pw = size * ScreenConfig.gridWidth;
		int ph = volumeHeight * ScreenConfig.gridHeight;
		bodyBox.x = -pw / 2;
		bodyBox.y = -ph;
		bodyBox.width = pw;
		bodyBox.height = ph - 1;
		
		// Built from bodyBox's numbers at this point, so later changes to bodyBox do not move the
		// hit box.
		hitBoxes = new Rect[1];
		hitBoxes[0]  = new Rect(bodyBox.x, bodyBox.y, bodyBox.width, bodyBox.height,
				"xywh");
		int haloSkill = cd.getBonus();
		if(0 != haloSkill)	//光环是否没有
		{
			haloSprite = new Sprite("/Images/Effect/", "Halo.sprite");
			haloSprite.load();
			int frame = 0;
			// Halo frames come in blocks of 16 per halo skill, plus a rank offset of 0, 4, 8 or 12
			// for C, B, A or S, plus size minus one. Example: halo skill 2, rank A, size 3 give 16
			// + 8 + 2 = 26. Any other rank uses frame 0.
			if (cd.getRank().equals("C"))
			{
				frame = (haloSkill - 1) * 16;
				frame = frame + 0 + size - 1;
			}
			else 	if (cd.getRank().equals("B"))
			{
				frame = (haloSkill - 1) * 16;
				frame = frame + 4 + size - 1;
			}
			else 	if (cd.getRank().equals("A"))
			{
				frame = (haloSkill - 1) * 16;
				frame = frame + 8 + size - 1;
			}
			else 	if (cd.getRank().equals("S"))
			{
				frame = (haloSkill - 1) * 16;
				frame = frame + 12 + size - 1;
			}
			haloSprite.setFrame(frame);
		}
		
		int skillCount=cd.getSkillCount();
		for(int i=0;i<skillCount;i++)
		{
			Skill skill=new Skill();
			skill.load(cd.getSkillId(i));
			skills.addElement(skill);
		}

		// Starts in state 0, whose first update fires the entry-time skills; changeState also sets
		// sprite frame 0 for players and 1 for enemies.
		changeState(0, 0);
	}
	public void setOverlay(Sprite overlaySprite) {
		this.overlaySprite = overlaySprite;
	}
	public BattleUnit getLinkedUnit() {
		return linkedUnit;
	}
	/**
	 * A unit counts as cooling down while cooldown >= 0. endTurn lowers cooldown by one per turn tick.
	 */
	public boolean isCoolingDown() {
		return cooldown >= 0;
	}

	/**
	 * Objects are never out. Player units are out at or left of playRect's left edge, enemies at
	 * or right of its right edge.
	 */
	public boolean isOutOfBounds() 
	{
		boolean out = false;
		if(cardType != 3)
		{
			if(team == SIDE_PLAYER)
			{
				if(position.x <= BattlePage.playRect.x)
				{
					out = true;
				}
			}
			else if(team == SIDE_ENEMY)
			{
				if(position.x >= BattlePage.playRect.x + BattlePage.playRect.width)
				{
					out = true;
				}
			}
		}
		return out;
	}
	public int getTotalBonus() {
		return damageDealt + damageReduction;
	}
	/**
	 * Resolves the damage accumulated this turn. Armor 1 takes killDamage, armor 2 or 3 takes
	 * destroyDamage, and any other armor takes 0. For example, destroyDamage 10, damageReduction 3, shield 5,
	 * trueDamage 2 and armor 2 give 10-3=7, then 7-5=2, then 2+2=4, so applyDamage(-4). If the
	 * shield exceeds the damage, the result is negative and heals.
	 */
	public void applyDamageReduction() {
		int damage;
		if(armor == 1)
		{
			damage = killDamage;

		}
		else if (armor == 3 || armor == 2)
		{
			damage = destroyDamage;
		}
		else if (armor == 4)
		{
			damage = 0;
		}
		else
		{
			damage = 0;
		}
		// The reduction can only cut damage down to zero; the shield taken off afterwards can push
		// it below.
		damage -= getTotalBonus();
		if (damage < 0)
		{
			damage = 0;
		}
		damage -= shield;
		shield = 0;
		// Armor 4 takes no kill, destroy or true damage, so only its shield counts and turns into
		// healing.
		if (armor != 4)
		{
			damage += trueDamage;
		}
		
		applyDamage(-damage);
	}
	/**
	 * Clears only the per-turn modifiers; the four counters, attackLimit, stunTurns and moveStep
	 * are left alone, with moveStep restored by endTurn.
	 */
	public void resetModifiers() {
		attackBonusY = 0;
		destroyBonusY = 0;
		trueDamageBonusY = 0;
		trueDamage = 0;
		killDamage = 0;
		destroyDamage = 0;
		damageReduction = 0;
		shield = 0;
		critMultiplier = 100;
	}
	public int getHp()
	{
		return hp;
	}
	public int getState()
	{
		return state;
	}
	public int getX() {
		return position.x;
	}
	/**
	 * Objects report a lane y one pixel higher than their position.
	 */
	public int getLaneY() {
		return cardType == 3 ? getY() - 1 : getY();
	}
	public int getY() {
		return position.y ;
	}
	public boolean isFacingVertical() {
		if(moveDirection == FACING_UP || moveDirection == FACING_DOWN)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Advances the main sprite and the overlay, then runs updateState for card types 0 to 4; any
	 * other type only animates and counts frames.
	 */
	public void update() {

		if(cardType==2)
			Logger.log("character state : "+getState());
		if(getSprite() != null)
		{
			getSprite().update();

		}

		if(overlaySprite != null)
		{
			overlaySprite.update();
			if(overlaySprite.isFinished() == true)
			{
				overlaySprite = null;
			}
		}
		
		switch(cardType)
		{
		case 0:
			updateState();
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			updateState();
			break;
		}
		frameCounter++;
		// An int can never exceed Integer.MAX_VALUE, so this resets the counter on the update
		// where it reaches that value.
		if(frameCounter >= Integer.MAX_VALUE)
		{
			frameCounter = 0;
		}
	}
	/**
	 * On a turn tick damage must be resolved before resetModifiers clears the accumulators, or the
	 * turn's damage is lost. The death check runs on every call and skips objects and units
	 * already in state 10, 8 or 6.
	 */
	public void endTurn() {
		if(BattlePage.isTurnTick())
		{
			cooldown--;
			applyDamageReduction();
			resetModifiers();
			moveStep=defaultStep;
		}
		if (hp <= 0 && cardType != 3 && this.state != 10
				&& this.state != 8 && this.state != 6)
		{
			this.setPendingState(8, 4);
		}
	}
	/**
	 * 移动
	 */
	public void move() 
	{
		// The probe is set to the absolute body box first, but isPathClear rewrites its x and y
		// from position before using it.
		probeBox.x = position.x + bodyBox.x;
		probeBox.y = position.y + bodyBox.y;
		probeBox.width = bodyBox.width;
		probeBox.height = bodyBox.height;
		// Timing 4 skills run once per move, on the first tick, before any step.
		if(BattlePage.isFirstTick())
		{
			applySkill(null, 4);	//移动之前
		}
		// Left and right step along y, up and down along x; moveDirection 0 falls through without
		// moving.
		switch (moveDirection)
		{
		case FACING_LEFT:
			stepAlongLane(-1);
			break;
		case FACING_RIGHT:
			stepAlongLane(1);
			break;
		case FACING_UP:
			retreatAlongLane(-1);
			break;
		case FACING_DOWN:
			retreatAlongLane(1);
			break;
		}

	}
	
	/**
	 * Non-object units stay in state 4 until some other call changes their state.
	 */
	public void waitForTurn() 
	{
		if(getSprite().isFinished())
		{
			if(cardType == 3)
			{
				setPendingState(0, 0);
			}
		}
	}
	/**
	 * Runs only on the first tick. With no targets the unit queues state 2; otherwise it fires
	 * timing 7, then for each of the first attackLimit targets fires timing 10 on the target,
	 * piles damage onto it, fires timing 8 on itself with that target and settles object hits, and
	 * finally fires timing 9.
	 */
	public void attack()
	{
		if(BattlePage.isFirstTick())
		{
			collectTargets();
			if(targets.size() == 0)					//if found no targets;
			{
				setPendingState(2, 0);
			}
			else
			{
				if(cardType==2)
					Logger.log("攻击数量： "+targets.size());
				applySkill(null, 7);	//攻击之前
				if(cardType==2)
					Logger.log(Math.min(attackLimit, targets.size())+"  s");
				for(int i=0;i<Math.min(attackLimit, targets.size());i++)
				{
					BattleUnit targetUnit = (BattleUnit)targets.elementAt(i);

					// The target's skills see this attacker as their only other unit.
					BattleUnit[] BattleUnits={this};
					targetUnit.applySkill(BattleUnits, 10);	//被打之前
					if(targetUnit.cardType != SIDE_PLAYER && targetUnit.cardType != 3)
					{
						// Damage piles up on the target and is applied only when the target's
						// endTurn runs. Targets whose type is 1 or 3 receive none. critMultiplier
						// is a percentage: rawAttack 10, bonus 2 and crit 150 give 18.
						targetUnit.killDamage += (int) ((rawAttack + attackBonusY) * critMultiplier / 100.0);
						targetUnit.destroyDamage += (int) ((rawDestroy + destroyBonusY) * critMultiplier / 100.0);
						targetUnit.trueDamage += (int) (trueDamageBonusY * critMultiplier / 100.0);
					}
					BattleUnit[] BattleUnitArray={targetUnit};
					applySkill(BattleUnitArray, 8);	//攻击之中
					// Only attackers of type 0 and 1 settle object hits and fire the target's
					// timing 11; types 3 and 4 do nothing more per target.
					switch(cardType) 
					{
						case 0:
						case 1:
							if(targetUnit.cardType == 3)
							{
								if (targetUnit.team == SIDE_PLAYER)
								{
									// Hitting a player object spends a negative amount of money,
									// destroy power plus true-damage bonus; an enemy object lowers
									// the bonus by the same amount after a chance to spawn a
									// defender.
									GameState.spendMoney(-(rawDestroy + trueDamageBonusY));
								}
								else
								{
									Island currentIsland = GameState.getCurrentStoryMap()
											.getIsland(GameState.storyStage);
									int rand = RandomUtil.randomInRange(1, 100);
									// defenseSecond is the percent threshold for the 1 to 100
									// draw. defenseReserved counts passing hits before the next
									// spawn: a spawn sets it back to defenseFirst, and each
									// passing hit while it is above zero lowers it by one.
									if (rand <= currentIsland.defenseSecond)
									{
										if (currentIsland.defenseReserved <= 0)
										{
											// Draws slots 1..5 until one holds a type-0 occupant.
											// If no slot does, nothing spawns.
											boolean searching = BattlePage.hasPlainSlot();
											while (searching)
											{
												// Index 0 of extraTrough is never drawn.
												int index = RandomUtil.randomInRange(1, 5);
												CardData newExtra = ((BuildingData)GameState.extraTrough.elementAt(index)).occupant;
												if (newExtra != null && newExtra.getType() == 0)
												{
													currentIsland.defenseReserved = currentIsland.defenseFirst;
													// Spawn parameters: 0, the chosen slot, the last
													// board column and this attacker's board row.
													// Example: 95 pixels below the board top with
													// 30-pixel cells gives row 3.
													int[] p = new int[4];
													p[0] = 0;
													p[1] = index;
													p[2] = BattlePage.getInstance().boardCols - 1;
													p[3] = (position.y - BattlePage.boardRect.y) / ScreenConfig.gridHeight;
													BattlePage.getInstance().spawnRandomUnit(p);
													searching = false;
												}
											}
										}
										else
										{
											currentIsland.defenseReserved--;
										}
									}
									GameState.addBonus(-(rawDestroy + trueDamageBonusY));
								}
								
								// Any object hit is queued into state 4, where it waits for its
								// sprite to finish before returning to state 0.
								targetUnit.setPendingState(4, 4);
							}
							targetUnit.applySkill(BattleUnits, 11);	//被打之后
							break;
						case 2:
							// A type-2 attacker switches straight to state 6 after its first
							// target.
							changeState(6, 0);
							break;
							
					}
				}
				applySkill(null, 9);		//攻击之后
			}
		}
	}
	/**
	 * Runs a timing-8 pass for each of the first attackLimit blocking targets, then switches to
	 * state 2 at once instead of queuing it, and empties the list. Unlike attack it works on any
	 * tick and deals no damage.
	 */
	public void cancelAttack() {
		collectTargets();
		if(targets.size() != 0)
		{
			for(int i=0;i<Math.min(attackLimit, targets.size());i++)
			{
				BattleUnit[] BattleUnits={(BattleUnit)targets.elementAt(i)};
				applySkill(BattleUnits, 8);
			}
		}
		changeState(2, 0);
		targets.removeAllElements();
	}
	/**
	 * 状态恢复
	 */
	public void restoreState() {
		// A queued state equal to the current one is skipped, so its facing argument is ignored
		// too.
		if(getState() != nextState)
		{
			changeState(nextState, nextStateArg);
		}
	}
	public Sprite getSprite() {
		return mainSprite;
	}

	/**
	 * All four edges are inclusive: a box whose right edge equals playRect's right edge still
	 * counts as inside.
	 */
	public boolean isInsideBounds(int startX, int startY, int endX, int endY)
	{
		if(     startX >= BattlePage.playRect.x 
				&& startY >= BattlePage.playRect.y 
				&& endX <= BattlePage.playRect.x + BattlePage.playRect.width
				&& endY <= BattlePage.playRect.y + BattlePage.playRect.height)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	public void switchSide(boolean fx) {
		
		// Only type-0 units change team; the facing is reset to the new team's default.
		if (cardType == 0)
		{
			if (this.team == SIDE_ENEMY)
			{
				this.team = SIDE_PLAYER;
				this.moveDirection = BattleUnit.FACING_DOWN;
				this.setFacing(0);
			}
			else if (this.team == SIDE_PLAYER)
			{
				this.team = SIDE_ENEMY;
				this.moveDirection = BattleUnit.FACING_UP;
				this.setFacing(0);
			}
			// The effect plays only with fx set and no effect running; effectId 10 makes
			// drawEffect place it above the unit, and frame 0 or 1 follows the new team.
			if (fx && this.effectSprite == null)
					{
					Sprite s = new Sprite("/Images/Effect/", 
	        		"SkillEffect_11.sprite");
	        		s.load();
	        		s.effectId = 10;
	        		if (this.team == SIDE_PLAYER)
	        		{
	        			s.setFrame(BattleUnit.FACING_LEFT - 1);
	        		}
	        		else if (team == SIDE_ENEMY)
	        		{
	        			s.setFrame(BattleUnit.FACING_RIGHT - 1);
	        		}
	        		setEffect(s);
					}
		}
	}

}
