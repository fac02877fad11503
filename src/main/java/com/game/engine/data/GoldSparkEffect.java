/*
 * Draws a burst of looping gold sprites inside a box centred horizontally on a point. The
 * constructor makes randomInRange(60, 80) plus splitIndex 30 sprites and gives each a staggered
 * start delay. Each drawParticles call counts every delay down by one. A particle whose delay has
 * run out gets a random position if it has none, then is updated and drawn on every call; its
 * position is cleared once its sprite finishes, so the next call picks a new one. Indices up to
 * splitIndex appear on a thin band at the top edge and stay still, while higher indices appear
 * anywhere in the box and fall 2 pixels per call.
 */
package com.game.engine.data;

import com.game.core.CardBase;
import javax.microedition.lcdui.Graphics;
import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.widget.Sprite;
import com.ui.util.AnimatedValue;
import com.ui.util.RandomUtil;

public class GoldSparkEffect extends CardBase {
    public int[] delays;
    public Sprite[] sprites;
    public Point[] positions;
    Rect bounds;
    public int index;

    AnimatedValue[] valueCellsA;
    AnimatedValue[] valueCellsB;

    int splitIndex = 30;


    public GoldSparkEffect(int index, int x, int y, int width) {
        this.index = index;
        // Box centred on x, width wide and 120 tall; x 200 with width 100 starts at 150.
        this.bounds = new Rect(x - width / 2, y, width, 120, "xywh");

        int count = RandomUtil.randomInRange(60, 80) + splitIndex;

        sprites = new Sprite[count];
        delays = new int[sprites.length];

        for (int i = 0; i < sprites.length; i++) {
            sprites[i] =
                    new Sprite("/Images/PageUI/Skin/",
                            "GoldStart.sprite");
            sprites[i].load();
            sprites[i].setFrame(0);
            sprites[i].looping = true;

            //两组粒子分批延迟出现
            if (i > splitIndex) {
                delays[i] = (i - splitIndex) * 3;
            } else {
                delays[i] = i * 3;
            }
        }

        positions = new Point[count];
    }

    public Rect getBounds() {
        return bounds;
    }

    public void drawParticles(Graphics g, int x, int y) {
        for (int i = 0; i < sprites.length; i++) {
            // It decrements and then clamps at 0, so once a particle's delay ends it stays active
            // on every later call.
            delays[i] = Math.max(0, --delays[i]);
            if (delays[i] == 0) {
                if (positions[i] == null) {
                    if (i > splitIndex) {
                        positions[i] = new Point(
                                RandomUtil.randomInRange(bounds.x, bounds.right),
                                RandomUtil.randomInRange(bounds.y, bounds.bottom));
                    } else {
                        positions[i] = new Point(
                                RandomUtil.randomInRange(bounds.x, bounds.right),
                                RandomUtil.randomInRange(bounds.y - 2, bounds.y + 2));
                    }
                }

                sprites[i].update();
                //后一组粒子每帧下落2像素
                if (i > splitIndex) {
                    // The y += 2 updates the stored point, so the fall adds up across calls until
                    // the position is cleared.
                    sprites[i].draw(g,
                            positions[i].x,
                            positions[i].y += 2);
                } else {
                    sprites[i].draw(g,
                            positions[i].x,
                            positions[i].y);
                }

                if (sprites[i].isFinished()) {
                    positions[i] = null;
                }
            }
        }
    }
}
