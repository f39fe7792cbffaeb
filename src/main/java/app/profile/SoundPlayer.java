/*
 * Plays the game's sound effects and its two background music tracks, taking assets from
 * game.assets except for the move effect. load fetches missing music every time, but fetches
 * effects only while enabled. Calling setEnabled(true) before load is therefore what makes effects
 * available. Every play method does nothing while disabled or while its sound is null.
 * setMusicMode keeps at most one track playing and stores the mode for replayMusic. Move effects
 * are tracked by id so stopMoveSounds can stop those instances.
 */
package app.profile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import com.badlogic.gdx.audio.Sound;
import app.game.MainGame;

public class SoundPlayer {
    private Sound seedCaptureSound;
    private Sound out1Sound;
    private Sound moveSound;
    private Sound doubleSound;
    private Sound blockSound;
    private Sound applauseSound;
    private Sound rollingDiceSound;
    /**
     * Defaults to false, so effects stay unloaded and silent until setEnabled(true). Music loading
     * and setMusicMode ignore this flag.
     */
    private boolean enabled;
    private Sound wonderSound;
    private Sound explosionSound;
    private Music fluteMusic;
    private Music drumMusic;
    private Sound bounceOutSound;
    private Sound bounceInSound;
    private Sound safeZoneSound;
    /**
     * 0 means off, 1 flute and 2 drum. It changes only when the requested track is loaded, so a
     * switch to a missing track keeps the old mode.
     */
    private int musicMode;
    private MainGame game;
    /**
     * Ids returned by moveSound.play(), one per playMove call. Only stopMoveSounds empties this
     * list.
     */
    private Array<Long> playingIds;

    public SoundPlayer(MainGame game) {
        this.playingIds = new Array();
        this.game = game;
    }

    private Music loadMusic(String name) {
        return this.game.assets.getMusic(name);
    }

    private Sound loadSound(String name) {
        return this.game.assets.getSound(name);
    }

    /**
     * Leaves musicMode untouched, so replayMusic after stopAll restarts the last chosen track.
     */
    private void stopMusic() {
        if (this.fluteMusic != null) {
            this.fluteMusic.stop();
        }

        if (this.drumMusic != null) {
            this.drumMusic.stop();
        }
    }

    public void dispose() {
    }

    public Sound getExplosionSound() {
        return this.explosionSound;
    }

    /**
     * Each field is fetched only while null, so repeated calls keep the existing instances. After
     * enabling, a later call fills in the effects skipped earlier.
     */
    public void load() {
        if (this.fluteMusic == null) {
            this.fluteMusic = this.loadMusic("flute");
        }

        if (this.drumMusic == null) {
            this.drumMusic = this.loadMusic("drum");
        }

        if (this.enabled) {
            if (this.moveSound == null) {
                // This effect is read straight from the internal file rather than through
                // assets like the others.
                this.moveSound = Gdx.audio.newSound(Gdx.files.internal("sound/move.wav"));
            }

            if (this.wonderSound == null) {
                this.wonderSound = this.loadSound("wonder");
            }

            if (this.seedCaptureSound == null) {
                this.seedCaptureSound = this.loadSound("seed_capture");
            }

            if (this.out1Sound == null) {
                this.out1Sound = this.loadSound("out1");
            }

            if (this.doubleSound == null) {
                this.doubleSound = this.loadSound("double");
            }

            if (this.blockSound == null) {
                this.blockSound = this.loadSound("block");
            }

            if (this.applauseSound == null) {
                this.applauseSound = this.loadSound("applause");
            }

            if (this.rollingDiceSound == null) {
                this.rollingDiceSound = this.loadSound("rolling_dice");
            }

            if (this.bounceInSound == null) {
                this.bounceInSound = this.loadSound("bounce_in");
            }

            if (this.bounceOutSound == null) {
                this.bounceOutSound = this.loadSound("bounce_out");
            }

            if (this.explosionSound == null) {
                this.explosionSound = this.loadSound("explosion");
            }

            if (this.safeZoneSound == null) {
                this.safeZoneSound = this.loadSound("safe_zone");
            }

        }
    }

    public void playBlock() {
        if (this.enabled) {
            if (this.blockSound != null) {
                this.blockSound.play();
            }

        }
    }

    public void playBounceIn() {
        if (this.enabled) {
            if (this.bounceInSound != null) {
                this.bounceInSound.play();
            }

        }
    }

    public void playBounceOut() {
        if (this.enabled) {
            if (this.bounceOutSound != null) {
                this.bounceOutSound.play();
            }

        }
    }

    void playSeedCapture() {
        if (this.enabled) {
            if (this.seedCaptureSound != null) {
                this.seedCaptureSound.play();
            }

        }
    }

    public void playApplause() {
        if (this.enabled) {
            if (this.applauseSound != null) {
                this.applauseSound.play();
            }

        }
    }

    void playDouble() {
        if (this.enabled) {
            if (this.doubleSound != null) {
                this.doubleSound.play();
            }

        }
    }

    /**
     * Values other than 0, 1 and 2 match no case and change nothing. For mode 1 the drum stops
     * before the flute plays, and mode 2 mirrors that. If the requested track is null, nothing
     * changes: mode 2 with no drum loaded leaves the flute playing and musicMode at its old value.
     */
    public void setMusicMode(int mode) {
        switch (mode) {
            case 0:
                this.musicMode = 0;
                this.stopMusic();
                break;
            case 1:
                if (this.fluteMusic != null) {
                    this.musicMode = 1;
                    if (this.drumMusic != null) {
                        this.drumMusic.stop();
                    }

                    this.fluteMusic.play();
                }
                break;
            case 2:
                if (this.drumMusic != null) {
                    this.musicMode = 2;
                    if (this.fluteMusic != null) {
                        this.fluteMusic.stop();
                    }

                    this.drumMusic.play();
                }
        }

    }

    /**
     * Unlike the other effects, the id of each started instance is recorded so that stopMoveSounds
     * can stop them one by one.
     */
    public void playMove() {
        if (this.enabled) {
            if (this.moveSound != null) {
                long soundId = this.moveSound.play();
                this.playingIds.add(Long.valueOf(soundId));
            }

        }
    }

    public void playOut1() {
        if (this.enabled) {
            if (this.out1Sound != null) {
                this.out1Sound.play();
            }

        }
    }

    public void playSafeZone() {
        if (this.enabled) {
            if (this.safeZoneSound != null) {
                this.safeZoneSound.play();
            }

        }
    }

    public void playRollingDice() {
        if (this.enabled) {
            if (this.rollingDiceSound != null) {
                this.rollingDiceSound.play();
            }

        }
    }

    public void playWonder() {
        if (this.enabled) {
            if (this.wonderSound != null) {
                this.wonderSound.play();
            }

        }
    }

    /**
     * Reapplies the stored mode. With mode 0 this only stops both tracks.
     */
    public void replayMusic() {
        this.setMusicMode(this.musicMode);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Stops every playing instance of the explosion effect, but only while enabled.
     */
    public void stopExplosion() {
        if (this.enabled) {
            if (this.explosionSound != null) {
                this.explosionSound.stop();
            }

        }
    }

    /**
     * Stops each recorded move instance by id, then clears the list. While disabled, or with no
     * move sound loaded, it does nothing and the ids stay recorded.
     */
    public void stopMoveSounds() {
        if (this.enabled) {
            if (this.moveSound != null) {
                if (!this.playingIds.isEmpty()) {
                    Iterator<Long> iterator = this.playingIds.iterator();

                    while(iterator.hasNext()) {
                        Long soundId = iterator.next();
                        this.moveSound.stop(soundId.longValue());
                    }

                    this.playingIds.clear();
                }
            }
        }
    }

    /**
     * Stops the music and every effect whether or not effects are enabled. Each null sound is
     * skipped by stopSound. playingIds and musicMode are left as they are.
     */
    public void stopAll() {
        this.stopMusic();
        this.stopSound(this.moveSound);
        this.stopSound(this.seedCaptureSound);
        this.stopSound(this.out1Sound);
        this.stopSound(this.doubleSound);
        this.stopSound(this.blockSound);
        this.stopSound(this.applauseSound);
        this.stopSound(this.rollingDiceSound);
        this.stopSound(this.wonderSound);
        this.stopSound(this.explosionSound);
        this.stopSound(this.bounceInSound);
        this.stopSound(this.bounceOutSound);
        this.stopSound(this.safeZoneSound);
    }

    /**
     * libGDX Sound.stop() with no id stops every playing instance of that sound. A null sound is
     * ignored.
     */
    public void stopSound(Sound sound) {
        if (sound != null) {
            sound.stop();
        }

    }
}
