/*
 * Plays background music and sound effects through the mobile media API from one lazily created
 * shared instance. Music uses one looping MIDI player at a time. The last requested path is
 * remembered, so enabling music or calling resumeMusic can restart it. Each effect loads its bytes
 * once into a cache keyed by path, then gets a fresh one-shot player that playerUpdate releases at
 * end of media. The volumes are shared static fields: stopMusic saves the music level, and
 * playEffect copies it into effectVolume.
 */
package com.game.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundManager implements PlayerListener {

	public static SoundManager instance;

	/**
	 * Volume levels are on the media API's 0 to 100 scale.
	 */
	public static int defaultVolume = 60;
	public static int musicVolume = defaultVolume;
	public static int effectVolume = defaultVolume;

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	private Player currentPlayer;

	private String currentPath = "";

	private boolean musicEnabled = true;

	private boolean effectsEnabled = true;

	private Hashtable soundCache;

	private SoundManager() {
		init();
	}

	public void init() {
		soundCache = new Hashtable();
	}

	public boolean isMusicEnabled() {
		return this.musicEnabled;
	}

	public boolean isEffectsEnabled() {
		return this.effectsEnabled;
	}

	public void setMusicEnabled(boolean enabled) {
		this.musicEnabled = enabled;
		if (this.musicEnabled) {
			if (currentPath != null && !currentPath.equals("")) {
				// If the saved music level is 0, it is reset to the default before playback
				// restarts, so enabling music never restarts it silently.
				if (musicVolume == 0) {
					musicVolume = defaultVolume;
				}
				playMusic(currentPath);
			}
		} else {
			stopMusic();
		}
		// Music and effects share this one switch. Calling setEffectsEnabled on its own never
		// touches the music.
		setEffectsEnabled(enabled);
	}

	public void setEffectsEnabled(boolean enabled) {
		this.effectsEnabled = enabled;
		if (!effectsEnabled) {
			// Clearing the cache drops every loaded effect, so the next playEffect reads its file
			// again.
			soundCache.clear();
		}
	}

	public void resumeMusic() {
		if (musicEnabled && currentPath != null && !currentPath.equals("")) {
			playMusic(currentPath);
		}
	}

	public void stopMusic() {
		if (currentPlayer != null) {
			Player player = currentPlayer;
			try {
				// Remember the music volume before releasing the player
				musicVolume = ((VolumeControl) player
						.getControl("VolumeControl"))
						.getLevel();
				player.stop();
				player.deallocate();
				player.close();
				currentPlayer = null;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	public void playMusic(String path) {
		Player player = null;
		try {
			// A new player is built only if no player exists or the stored path ends with the
			// requested one. For example, a stored "/snd/a.mid" matches a request for "a.mid". The
			// path is stored even while music is disabled, so enabling music later plays it.
			if (!currentPath.endsWith(path) || currentPlayer == null) {
				currentPath = path;
				if (musicEnabled) {
					InputStream is = MIDPHelper
							.b(getClass(), path);
					player = Manager.createPlayer(is,
							mimeTypes[1]);
					// A loop count of -1 repeats the track until it is stopped.
					player.setLoopCount(-1);
					player.realize();
					player.prefetch();
					VolumeControl volumeControl = (VolumeControl) player
							.getControl("VolumeControl");
					volumeControl.setLevel(musicVolume);
					Logger.log("音乐开始播放----------"
							+ volumeControl.getLevel());
					// The old track is stopped only after the new player is prepared. If
					// preparation throws, the old track keeps playing and the new player is closed.
					stopMusic();
					currentPlayer = player;
					currentPlayer.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A player that already became currentPlayer, for example when start() throws, is left
			// open. Only a prepared player that never replaced the old one is closed.
			if (player != null && player != currentPlayer) {
				player.close();
			}
		}
	}

	/**
	 * Maps ".wav", ".mid" and ".mp3" to mimeTypes indexes 0, 1 and 2. It returns null for any
	 * other suffix or when creation fails, and an unrealized player otherwise.
	 */
	public Player createPlayer(String name, String sufix) {
		Player player = null;
		try {
			int type = -1;
			if (sufix.equals(".mid")) {
				type = 1;
			} else if (sufix.equals(".wav")) {
				type = 0;
			} else if (sufix.equals(".mp3")) {
				type = 2;
			}
			if (type == -1) {
				return player;
			}
			InputStream is = MIDPHelper.b(
					getClass(), name + sufix);
			player = Manager.createPlayer(is, mimeTypes[type]);
		} catch (Exception e) {
			System.out.println("createSoundErr:" + e.toString());
		}
		return player;
	}

	public final String defaultExtension = ".mid";
	public final String midExtension = ".mid";

	/**
	 * The order of this array matters: createPlayer and playMusic pick entries by index.
	 */
	public final String[] mimeTypes = new String[] { "audio/x-wav",
			"audio/midi",
			"audio/mpeg" };

	@Override
	public void playerUpdate(Player player, String event, Object eventData) {
		if (event == "started") {
		} else if (event == "stopped") {
		} else if (event.equals("volumeChanged")) {
		} else if (event == "endOfMedia") {
			// Release a finished sound effect player
			try {
				player.stop();
				player.removePlayerListener(this);
				player.deallocate();
				player.close();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	public String getFileSuffix(String url) {
		// The suffix starts after the first dot. "a.b.mid" gives "b.mid", and a name with no dot
		// gives the whole string because indexOf returns -1.
		int start = url.indexOf('.');
		int end = url.length();
		return url.substring(start + 1, end);
	}

	public void playEffect(String path) {
		// The MIME type comes from the extension alone. Anything other than .mp3 or .wav is
		// treated as MIDI.
		String mimeType = path.endsWith(".mp3") ? "audio/mpeg"
				: path.endsWith(".wav") ? "audio/x-wav" : "audio/midi";
		try {
			if (effectsEnabled) {
				if (!soundCache.containsKey(path)) {
					InputStream is = MIDPHelper
							.b(getClass(), path);
					// read to the end: available() and one read may give only a part
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					for (int n; (n = is.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					byte[] soundData = out.toByteArray();
					is.close();
					soundCache.put(path,
							soundData);
				}
				VolumeControl musicControl;
				if (currentPlayer != null) {
					musicControl = ((VolumeControl) currentPlayer
							.getControl("VolumeControl"));
					if (musicControl != null) {
						// While a music player exists, effects follow its current level. Otherwise
						// they keep the last effectVolume.
						effectVolume = musicControl.getLevel();
					}
				}
				Player player = Manager.createPlayer(
						new ByteArrayInputStream((byte[]) soundCache.get(path)),
						mimeType);
				// A loop count of 1 plays the effect once. That single play ends with the
				// endOfMedia event.
				player.setLoopCount(1);
				player.realize();
				player.prefetch();
				// a player without a volume control (MicroEmulator's sampled audio) plays at its own level
				VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
				if (volume != null) {
					volume.setLevel(effectVolume);
				}
				// Without this listener, the finished player would never be stopped, deallocated
				// and closed.
				player.addPlayerListener(this);
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
