/*
 * Holds the game's fixed on-screen text in one class of public static fields: prompts, button
 * captions, labels, shop and upgrade messages, and battle results. Other code reads these fields
 * directly by name, so no instance is ever needed. Every field is a final constant except name,
 * namePrefixes and nameSuffixes. Because each final field is a compile-time String constant, the
 * Java compiler copies its value into every class that reads it, so callers must be recompiled
 * after a value changes.
 */
package com.game.core;

public final class GameStrings {
    /**
     * Several constants hold the same text under different names: confirm, upgradeOk and okButton
     * match, and so do cancel and upgradeCancel. Editing one of them leaves the others unchanged.
     */
    public static final String enterNickname = "输入昵称";
    public static final String confirm = "确定";
    public static final String cancel = "取消";
    /**
     * name, namePrefixes and nameSuffixes are not final. They are shared mutable state read at run
     * time, and each starts empty.
     */
    public static String name = "";
    public static final String purchaseSuccess = "恭喜你购买成功！";
    public static final String namelessTraveler = "无名的旅人";
    public static final String goldShop = "金币商店";
    public static final String diamondShop = "钻石商店";
    public static final String storyCampaign = "剧情战役";
    /**
     * The spacing inside the text is part of the value. cancelWide, cancelSpaced and cancel are
     * three distinct strings, and equals() treats them as unequal.
     */
    public static final String cancelWide = "取  消";
    public static final String useSingle = "单个使用";
    public static final String useBatch = "批量使用";
    public static final String cost = "消耗";
    public static final String gold = "金币";
    public static final String diamond = "钻石";
    public static final String cancelSpaced = "取 消";
    public static final String adjustUseCount = "调整使用数量";
    /**
     * The space before the full-width colon, and the trailing space in goldCostLabel, sit between
     * the label and whatever text is appended after it.
     */
    public static final String useCountLabel = "使用数量 ：";
    public static final String goldCostLabel = "消耗金币 ";
    public static final String slideToSelectCount = "滑动选择数量";
    public static final String hint = "提示";
    /**
     * Labels ending in a full-width colon, such as this one, goldGainedLabel and
     * diamondGainedLabel, are prefixes for a value appended after them.
     */
    public static final String staminaRestoredLabel = "补充体力值：";
    public static final String staminaPotionOverLimit = "饮用体力药水会超出上限，使用失败！";
    public static final String goldGainedLabel = "获得金币：";
    public static final String diamondGainedLabel = "获得钻石：";
    public static final String notEnoughGold = "金币不足，购买失败";
    public static final String notEnoughDiamond = "钻石不足，购买失败";
    public static final String upgradeButton = "升 级";
    public static final String levelLabel = "等级";
    public static final String maxHp = "血量上限";
    public static final String maxPopulation = "人口上限";
    public static final String nextMaxHp = "下一级血量上限";
    public static final String nextMaxPopulation = "下一级人口上限";
    public static final String upgradeMaterials = "升级所需材料";
    public static final String upgradeOk = "确定";
    public static final String upgradeCancel = "取消";
    public static String namePrefixes = "";
    public static final String personalCenter = "个人中心";
    public static final String myBackpack = "我的背包";
    public static final String cardStorage = "卡牌仓库";
    public static final String enterDivination = "进入占卜";
    public static final String upgradeBuilding = "升级建筑";
    public static final String cardOverview = "卡牌总览";
    /**
     * The two spaces inside the text belong to the value, in the same way as upgradeButton,
     * buyButton and confirmButton.
     */
    public static final String mining = "采  矿";
    public static final String claimGift = "领取礼包";
    public static final String noGiftToClaim = "没有可领取的礼包";
    public static final String itemsObtained = "获得物品:";
    public static final String obtain = "获得";
    public static String nameSuffixes = "";
    /**
     * This holds the same text as diamond; the two fields are independent constants.
     */
    public static final String diamondLabel = "钻石";
    public static final String previousPage = "上一页";
    /**
     * This holds the same text as previousPage.
     */
    public static final String previousPageButton = "上一页";
    public static final String cardQualityLabel = "牌品质：";
    public static final String attackLabel = "杀伤力：";
    public static final String destructionLabel = "破坏力：";
    public static final String vitalityLabel = "生命力：";
    public static final String slotLabel = "卡槽位：";
    public static final String populationCostLabel = "占人口：";
    public static final String limitLabel = "限制数：";
    public static final String ownedSoulStonesLabel = "拥有灵魂石：";
    public static final String soulStoneCostLabel = "消耗灵魂石：";
    public static final String reviveCountLabel = "欲复活数量：";
    public static final String buyButton = "购 买";
    public static final String confirmButton = "确 定";
    public static final String tapCardForSkills = "点击卡牌图片可产看其所带技能";
    public static final String slotLockedCannotEquip = "卡槽未开启，无法装备卡牌";
    public static final String replaceFailed = "更换失败";
    /**
     * A single full-sentence message, shown as one string with no placeholders.
     */
    public static final String buildingPopulationFull = "该建筑人口上限不足，无法配置此卡牌，您可以通过升级建筑来提高建筑的人口上限。";
    public static final String okButton = "确定";
    public static final String battleReward = "战斗奖励";
    public static final String ourLosses = "我方消耗";
    public static final String reviveList = "复活列表";
    public static final String noCardsToRevive = "没有需要复活的卡牌";
    /**
     * A multi-sentence message with no placeholders; any line wrapping is left to whatever renders
     * it.
     */
    public static final String defeatAdvice = "不要灰心，建议你可以挑战之前的关卡积累金钱及资源，升级空中要塞或其他兵营后再来挑战，加油！！";
    public static final String revealAll = "全部翻开";
    public static final String rechargeNow = "立即充值";
    public static final String obtainedLabel = "获得：";
    public static final String miningTimesUsedUp = "今日采矿次数已经用完！";
    public static final String miningResetNotReached = "采矿重置时间未到，无法采矿";

    public static final String forceUpgrade = "强制升级";
    public static final String skipUpgrade = "暂不升级";

    public static final String upgradeFailed = "升级失败";
    public static final String upgradeMaterialsMissing = "材料不足升级失败，请进入商店购买升级所需材料。";

    public static final String upgradeConfirmTitle = "升级确认";
    public static final String upgradeConfirmMessage = "点击确认进行升级。";

    public static final String maxLevelReached = "已经达到最高等级";
    public static final String currentMaxLevel = "当前为最高等级";

    public static final String prepareBattle = "准备战斗";
    public static final String leaveIsland = "离开岛屿";

    public static final String unreachable = "无法到达";
    /**
     * This holds the same text as leaveIsland.
     */
    public static final String leaveUnreachableIsland = "离开岛屿";

    public static final String notEnoughStamina = "体力值不足，无法挑战本关";
    public static final String levelTooLow = "等级不足，无法挑战本关";

    public static final String expandStorage = "扩充仓库";
    public static final String sortStorage = "整理仓库";
    public static final String noCard = "无卡";

    public static final String notEquipped = "未装备";
    public static final String locked = "未解锁";
    public static final String stockLabel = "库存数：";
    /**
     * This holds the same text as limitLabel.
     */
    public static final String storageLimitLabel = "限制数：";
    public static final String replace = "更换";
    public static final String max = "最大";
    public static final String done = "完成";
    public static final String formationHint = "左侧选择建筑物，右侧选择出战兵种";
    public static final String replaceButtonHint = "点击更换按钮，将其添加到阵容中";
}
