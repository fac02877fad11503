package com.game.ui;

import com.game.core.Page;

/** Opens the recharge page as a child of the page that offers it. */
public class ChargeDialog {

	public static void open(Page parent) {
		RechargePage page = new RechargePage(480, 800, Page.pageCount);
		page.setParent(parent);
		parent.setChild(page);
		page.enter();
		page.startPage();
	}
}
