/*
 * Runs a modal page that sends one SMS text message on a background thread and reports the outcome
 * to a DialogListener. open attaches the shared instance as a child of the calling page and sets
 * up its skin, frame bounds, listener and owner. send stores the address and text, starts the
 * thread and switches to the sending state, so draw shows a framed sending box. run sends the
 * message, detaches the page through close and then passes 1 or -1 with the owner to the listener,
 * so open must come before send.
 */
package com.game.ui;

import com.game.widget.AutoWindow;
import com.game.widget.Point;
import com.game.widget.Rect;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import com.game.event.DialogListener;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import com.game.core.AttributeHolder;
import com.game.core.Collision;
import com.game.core.Page;
import com.ui.util.ImageUtils;

public class SmsSender extends Page implements Runnable {

    public static final byte STATE_IDLE = 0;

    public static final byte STATE_SENDING = 1;

    public static final byte STATE_DONE = 2;

    public static final byte STATE_FAILED = 3;

    public static AutoWindow sprite;

    static SmsSender instance;

    public byte state;

    String message;

    AttributeHolder owner;

    Rect bounds;

    Font font;

    String label;

    DialogListener listener;

    String phoneNumber;

    public static void open(Page fromPageToSet, DialogListener de, Font f, AttributeHolder owner) {
        // Each call reuses the one shared instance, so a second open overwrites the listener,
        // owner and font of the first.
        SmsSender pd = SmsSender.getInstance();
        pd.init();
        pd.font = f;
        pd.setParent(fromPageToSet);
        fromPageToSet.setChild(pd);
        pd.listener = de;
        pd.owner = owner;
    }

    public static SmsSender getInstance() {
        if (instance == null)
            instance = new SmsSender();
        return instance;
    }

    private void init() {
        if (sprite == null) {
            sprite = new AutoWindow(ImageUtils.loadImage("/Images/PageUI/Skin/AutoWindow.png"), "/Images/PageUI/Skin/", "AutoWindow.sprite");
        }
        // Gives a 40-pixel box with a 30-pixel margin on each side, centred vertically; on a
        // 240x320 screen it is 30, 140, 180, 40.
        bounds = new Rect(30, com.game.core.ScreenConfig.screenHeight / 2 - 20, com.game.core.ScreenConfig.screenWidth - 60, 40, "xywh");
    }

    @Override
    public void onEnter() {
    }

    @Override
    public int handleClick(int origin, int event, Point p) {
        // Every click gets the same answer of 1, whatever its origin, event or point.
        return 1;
    }

    @Override
    public void onExit() {
        sprite = null;
    }

    // synchronized with draw, so a frame never sees the box half cleared
    public synchronized void close() {
        state = STATE_DONE;
        // Needs the parent that open set, and drops this page from that parent's child slot.
        parentPage.setChild((Page) null);
        setParent(null);
        this.sprite = null;
        bounds = null;
        font = null;
    }

    @Override
    public synchronized void draw(Graphics g) {
        // Only the sending state draws anything, so idle, done and failed leave the screen
        // untouched.
        switch (state) {
            case STATE_IDLE:
                break;

            case STATE_SENDING:
                Collision.drawFrame(g, sprite, com.game.core.GameState.skinColorMap[1], bounds.x, bounds.y, bounds.width, bounds.height);
                com.ui.util.TextRenderer.drawText(g, "发送中...", bounds.centerX, bounds.centerY, 0xFFFF, 3);
                break;

        }
    }


    public void send(String address, String msg) {
        // Turns input off while the message goes out.
        main.MainMIDlet.inputEnabled = false;
        phoneNumber = address;
        message = msg;
        new Thread(this).start();
        setState(STATE_SENDING);
    }

    // Sends the text message in the background and reports 1 on success, -1 on failure.
    @Override
    public void run() {
        MessageConnection smsConnection = null;
        int i;
        try {
            String dest;
            if (phoneNumber.startsWith("sms://")){
                dest=phoneNumber;
            }else{
                dest=new StringBuffer().append("sms://").append(phoneNumber).toString();
            }
            smsConnection = (MessageConnection) Connector.open(dest);
            TextMessage txtmessage = (TextMessage) smsConnection.newMessage("text");
            // If the connection cannot build a text message, the send counts as failed without any
            // exception.
            if (txtmessage == null) {
                i = -1;
            } else {
                txtmessage.setAddress(dest);
                txtmessage.setPayloadText(message);
                smsConnection.send(txtmessage);
                i = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            i = -1;
        }
        // Runs after success and after failure alike, so the connection is closed either way.
        if (smsConnection != null) {
            try {
                smsConnection.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Detaches the page before reporting, so the listener sees the dialog already closed; with
        // no listener, nothing is closed or reported.
        if (listener != null) {
            close();
            listener.onResult(i, owner);
        }
    }

    @Override
    public void update() {
    }

    @Override
    public void start() {
    }

    public void setState(int state) {
        // The value is narrowed to a byte, which holds the state constants 0 to 3.
        this.state = (byte) state;
    }
}
