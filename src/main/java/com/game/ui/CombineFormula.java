/*
 * Loads one card's combine recipe from the cached formula database text: the entry between Index
 * tags carrying the card id yields cost, result id, prize counts, odds and materials. create
 * builds and loads in one step, and the combine screen reads odds, prizeCounts, materials and
 * resultId.
 */
package com.game.ui;

import com.game.core.CardBase;
import com.game.core.CardData;
import com.game.core.CardDatabase;
import com.game.engine.data.ItemData;
import com.ui.util.RandomUtil;
import com.ui.util.TextRenderer;

//***********************************************************************
/**
* 合成公式
*/
//***********************************************************************
public final class CombineFormula
{
	/** Index. */
	public int				id;
	
	/** Cost. */
	public int				cost;
	
	/** Result. */
	public int				resultId;
	// 产出数量
	public int[]				prizeCounts;
	//对应机率
	public int [] 					odds;
	//材料
	public CardBase[]			materials;
	
	//保持数据
	CardData 				card; 	

	
	//@Constructor.***********************************************************   
	public static CombineFormula create(CardData card)
	{
		CombineFormula formula = new CombineFormula();
		formula.load(card);
		return formula;
	}

	//@Public function.************************************************************* 	
	public void load(CardData card)
	{
		this.card = card;
		/** Index. */
		id = card.getId();
		// The entry is keyed by the card id in both the opening and closing tags.
		String start = "<Index="+id+">";
		String end = "</Index="+id+">";		 
		String formulaData = CardDatabase.getCachedText("/GameData/FormulaDataBase.gdb");
		String entry = TextRenderer.extractBetween(formulaData, start, end,"010");
		//获取花费
		start = "<Cost>";
		end = "</Cost>";
		cost = Integer.parseInt(TextRenderer.extractBetween(entry, start, end,"010").trim());
		//获取成功id
		start = "<Result>";
		end = "</Result>";
		// A negative result is an offset from the source card: -1 gives the card's own id and -3
		// gives id+2.
		int resultInt = Integer.parseInt(TextRenderer.extractBetween(entry, start, end,"010").trim());
		if(resultInt>=0)
		{
			resultId = resultInt;
		}
		else if(resultInt<0)
		{
			//负数表示相对当前卡片ID的偏移
			resultId = card.getId() + Math.abs(resultInt) - 1;
		}
		//获取产出
		start = "<PrizeCount>";
		end = "</PrizeCount>";
		String prizeCountsStr = TextRenderer.extractBetween(entry, start, end,"010").trim();
		// Semicolon-separated lists; combine reads prizeCounts[0..2] and the thresholds odds[1]
		// and odds[2].
		prizeCounts = RandomUtil.parseIntArray(TextRenderer.split(prizeCountsStr,';'));
		//获取产出概率
		start = "<Odds>";
		end = "</Odds>";
		String oddsStr = TextRenderer.extractBetween(entry, start, end,"010").trim();
		odds = RandomUtil.parseIntArray(TextRenderer.split(oddsStr,';'));
		//获取材料
		start = "<Material>";
		end = "</Material>";
		String materialStr = TextRenderer.extractBetween(entry, start, end,"010").trim();
		// Materials are separated by '#'. Each is "kind;value;amount": kind -1 is a copy of the
		// source card with amount as points, kind 1 is an item loaded by value with amount as
		// count, and any other kind leaves its slot null.
		String[] materialList = TextRenderer.split(materialStr,'#');
		materials = new CardBase[materialList.length];
		for(int i=0;i<materialList.length;i++)
		{
			int[] materialNumber = RandomUtil.parseIntArray(TextRenderer.split(materialList[i], ';'));
			if(materialNumber[0] == -1)
			{
				CardData m = new CardData();
				m.loadCard(this.card.getId());
				m.setPoints(materialNumber[2]);
				this.materials[i] = m;
			}
			else if(materialNumber[0] == 1)
			{
				ItemData m = new ItemData();
				m.load(materialNumber[1]);
				m.setCount(materialNumber[2]);
				this.materials[i] = m;
			}			
		}
   }
}
