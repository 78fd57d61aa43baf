/*
 * Runs the game as a screen state machine: renderFrame takes the Graphics and the held, pressed
 * and released keys, draws the screen chosen by renderMode and passes the keys to that screen's
 * handler, which may change renderMode for the next call. Menu handlers move between title,
 * options, dialogs, help and credits, while handleGameInput drives the player inside a level and
 * raises messages through showMessage. handleStatusInput then acts on the queued statusCode one
 * call later, loading, restarting or advancing levels. Progress and options move between
 * PlayerCharacter, currentLevel and the OptionsStore through saveProgress, restoreProgress and the
 * save helpers. All fields are static, so every instance shares the same state.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Central game state: menus, level flow, input dispatch and per-frame rendering.
 */
public final class GameController {
    
    /**
     * Assigned at the start of every renderFrame call; the draw methods and handleDebugMenuInput
     * use it, so they only work once renderFrame has set it.
     */
    private static Graphics graphics;
    /**
     * Created in initGame and pointed at the current player by handleStatusInput after each level
     * load.
     */
    private static Hud hud;

    public static OptionsStore settings;
    public static SoundManager sound;
    /**
     * Dual-use flag. showMessage clears it so handleStatusInput spends one call setting it back
     * before acting, which lets drawMessage show the text first; drawLevelText draws only while it
     * is false and then sets it, so the text panel is painted once per page.
     */
    public static boolean redrawNeeded = true;
    public static boolean statsEnabled;
    public static boolean sceneMarksEnabled;
    public static boolean objectMarksEnabled;
    public static boolean cheatsEnabled;

    /**
     * Time of the first held frame of a left (action 1) or right (action 2) press in the current
     * tap window, or 0 when no window is open; compared with GameCanvas.frameTime against the 400
     * ms limit.
     */
    private static long key1PressTime;
    private static long key2PressTime;
    /**
     * Taps counted within the current window; a count above 1 sets doubleTapped.
     */
    private static int key1Count;
    private static int key2Count;
    /**
     * Set to 1 on every frame the key is not held and folded into the count on the next held
     * frame, so each new press adds exactly one to the count however long it is held.
     */
    private static int key1Pending;
    private static int key2Pending;
    /**
     * Raised by handleGameInput on a double tap in either direction; within this class only
     * resetState clears it.
     */
    public static boolean doubleTapped;

    /**
     * Screen selected by renderFrame. 0 splash/loading, 1 level, 2 level text panel, 3 message, 4
     * debug menu, 5 main menu, 6 options, 7 in-level menu, 8 scrolling credits, 9 help, 10 new
     * game confirm, 11 exit confirm.
     */
    public static int renderMode;
    /**
     * Text drawn by drawMessage; its length also sets the centring, at six pixels per character.
     */
    public static String messageText;
    /**
     * Panel shown in renderMode 2; textLine is the first of the three lines currently shown.
     */
    public static ObjectInfo levelInfo;
    public static int textLine;

    /**
     * Set by showMessage and read by handleStatusInput: 0 continue, 1 new game, 2 next level, 3
     * wait for key 5 then go to the next level, 4 game over, 5 end of game, 6 debug level load.
     */
    public static int statusCode;

    public static Menu debugMenu;
    public static Menu mainMenu;
    public static Menu levelMenu;
    /**
     * True when the player came through the in-level menu; options and the exit dialog then draw
     * over the table image and return to renderMode 7 instead of 5, and turning music on from
     * options does not restart it.
     */
    public static boolean levelMenuOpen;
    public static Menu optionsMenu;
    public static Menu dialogMenu;

    public static int currentLevel;
    /**
     * Highest level number; loadLevel wraps anything above it to level 1, and reaching the target
     * on this level ends the game.
     */
    public static int maxLevel;

    public static GameWorld level = null;
    /**
     * Credits scroll state: scrollOffset grows by scrollSpeed (1, or 3 while key 3 or 4 is held)
     * at most once per 50 ms, with lastScrollTime holding the time of the last step.
     */
    public static long lastScrollTime = 0L;
    public static int scrollOffset = 0;
    public static int scrollSpeed = 1;

    public static Image tableImage;
    public static Image menuImage;

    /**
     * splashShown is set once the splash image is drawn; splashProgress and lastSplashProgress
     * bound the progress bar piece drawn on each loading step.
     */
    private static boolean splashShown = false;
    private static int splashProgress = 0;
    private static int lastSplashProgress = 0;
    
    /**
     * Puts every debug flag, level counter, tap tracker and the screen back to defaults, with
     * renderMode 0 so the next frame starts the splash and loading sequence.
     */
    private void resetState() {
        System.gc();
        statsEnabled = false;
        sceneMarksEnabled = false;
        objectMarksEnabled = false;
        cheatsEnabled = false;

        levelMenuOpen = false;

        statusCode = 0;
        currentLevel = 0;
        maxLevel = 6;

        renderMode = 0;

        key2PressTime = 0L;
        key1PressTime = 0L;
        key2Count = 0;
        key1Count = 0;
        key2Pending = 0;
        key1Pending = 0;
        doubleTapped = false;
    }
    
    public GameController() {
        resetState();
    }
    
    /**
     * Builds menus, options, sound and the world after resources are loaded; showSplash calls it
     * when ResManager reports nothing left. The options menu is built only after reloadSave so its
     * labels show the loaded values, and the debug labels read the flags as they stand at this
     * point.
     */
    public final void initGame() {
        TextRenderer.loadFonts();

        menuImage = ResManager.getImage("menu.png");
        tableImage = ResManager.getImage("table.png");

        debugMenu = new Menu(11);
        debugMenu.setItem(0, "dev. mode");

        debugMenu.setItem(1, "dev. lev1");
        debugMenu.setItem(2, "dev. lev2");
        debugMenu.setItem(3, "dev. lev3");
        debugMenu.setItem(4, "dev. lev4");
        debugMenu.setItem(5, "dev. lev5");
        debugMenu.setItem(6, "dev. lev6");

        debugMenu.setItem(7, "statistics " + (statsEnabled ? "on" : "off"));
        debugMenu.setItem(8, "scene marks " + (sceneMarksEnabled ? "on" : "off"));
        debugMenu.setItem(9, "objects marks " + (objectMarksEnabled ? "on" : "off"));

        debugMenu.setItem(10, "back");

        debugMenu.setPosition(GameCanvas.screenWidth / 5, GameCanvas.screenHeight / 4);

        mainMenu = new Menu(6);
        mainMenu.setItem(0, ResManager.textContinue);
        mainMenu.setItem(1, ResManager.textNewGame);
        mainMenu.setItem(2, ResManager.textOptions);
        mainMenu.setItem(3, ResManager.textHelp);
        mainMenu.setItem(4, ResManager.textAbout);
        mainMenu.setItem(5, ResManager.textExit);
        mainMenu.setPosition(GameCanvas.screenWidth / 2 - 20, GameCanvas.screenHeight / 2);

        levelMenu = new Menu(5);
        levelMenu.setItem(0, ResManager.textResume);
        levelMenu.setItem(1, ResManager.textOptions);
        levelMenu.setItem(2, ResManager.textRestart);
        levelMenu.setItem(3, ResManager.textMenu);
        levelMenu.setItem(4, ResManager.textExit);
        levelMenu.setPosition(GameCanvas.screenWidth / 3 + 5, GameCanvas.screenHeight / 3);

        settings = new OptionsStore();

        // Loads stored options and the saved level into currentLevel; player flags are copied only
        // if GameWorld.player already exists.
        reloadSave();

        optionsMenu = new Menu(6);
        optionsMenu.setItem(0, ResManager.textSound + " " +
          (settings.soundOn ? ResManager.textOn : ResManager.textOff));
        optionsMenu.setItem(1, ResManager.textMusic + " " +
          (settings.musicOn ? ResManager.textOn : ResManager.textOff));
        if (SoundManager.isVibraSupported()) {
            optionsMenu.setItem(2, ResManager.textVibra + " " +
              (settings.vibrationOn ? ResManager.textOn : ResManager.textOff));
        } else {
            optionsMenu.setItem(2, ResManager.textVibra + " " + ResManager.textNa);
        }
        optionsMenu.setItem(3, ResManager.textDialog + " " +
          (settings.subtitles ? ResManager.textOn : ResManager.textOff));
        optionsMenu.setItem(4, ResManager.textLimFps + " " +
          (settings.limitFps ? "18" : ResManager.textNo));
        optionsMenu.setItem(5, ResManager.textBack);
        optionsMenu.setPosition(GameCanvas.screenWidth / 3, GameCanvas.screenHeight / 3);

        dialogMenu = new Menu(2);
        dialogMenu.setItem(0, ResManager.textYes);
        dialogMenu.setItem(1, ResManager.textNo);
        dialogMenu.setPosition(GameCanvas.screenWidth / 2 - 10, GameCanvas.screenHeight / 2);

        hud = new Hud();
        sound = new SoundManager();
        sound.loadMusic();
        if (!sound.loadSounds()) {
            // sound could not be loaded: disable it and mark the option as unavailable
            settings.soundOn = false;
            optionsMenu.setItem(0, ResManager.textSound + " " + ResManager.textNa);
        }

        // Levels are later loaded into this one world instance by loadLevel and cleared by
        // resetLevel.
        level = new GameWorld();

        sound.startMusic();
    }

    /**
     * Starts progress over with no weapons at level 1; restoreProgress copies these into
     * currentLevel and the player before save writes them out.
     */
    public final void resetSave() {
        settings.hasPistol = false;
        settings.hasGun = false;
        settings.savedLevel = 1;
        restoreProgress();
        settings.save();
    }

    /**
     * Copies live progress into settings and persists both progress and options; called before
     * leaving a level, on game over and when closing options.
     */
    public final void commitSave() {
        saveProgress();
        settings.save();
    }

    /**
     * Reads the stored options and progress, then applies them through restoreProgress.
     */
    public final void reloadSave() {
        settings.load();
        restoreProgress();
    }

    /**
     * settings.savedLevel holds the level number, and hasPistol/hasGun hold the pistol and gun
     * flags. The byte cast is enough for levels up to maxLevel.
     */
    public final void saveProgress() {
        settings.savedLevel = (byte)currentLevel;
        if (GameWorld.player != null) {
            settings.hasPistol = PlayerCharacter.hasPistol;
            settings.hasGun = PlayerCharacter.hasGun;
            // The frame limit is applied here too: 18 when limitFps is on, otherwise 0, and only
            // while a player exists.
            if (settings.limitFps) GameCanvas.targetFps = 18L;
            else GameCanvas.targetFps = 0L;
        }
    }

    /**
     * Inverse of saveProgress: savedLevel goes into currentLevel, and with a player present the
     * weapon flags go back to PlayerCharacter and the frame limit is reapplied.
     */
    public final void restoreProgress() {
        currentLevel = settings.savedLevel;

        if (GameWorld.player != null) {
            PlayerCharacter.hasPistol = settings.hasPistol;
            PlayerCharacter.hasGun = settings.hasGun;
            // Only the pistol is selected again; a saved gun is owned but not selected.
            if (PlayerCharacter.hasPistol) {
                GameWorld.player.selectWeapon(1);
            }
            if (settings.limitFps){
                GameCanvas.targetFps = 18L;
            } else {
                GameCanvas.targetFps = 0L;
            }
        }
    }

    public final int getLevel() {
        return currentLevel;
    }

    public final void resetLevel() {
        level.reset();
    }

    /**
     * Stops music, loads "level<N>.lvl" into the shared world, then runs restoreProgress so the
     * player gets the saved weapons. Example: nextLevel from level 6 asks for 7, which wraps to 1
     * and loads level1.lvl.
     */
    public final void loadLevel(int levelNumber) {
        sound.stopMusic();

        if(levelNumber > maxLevel) {
            levelNumber = 1;
            currentLevel = 1;
        }
        

        currentLevel = levelNumber;
        level.loadLevel("level" + levelNumber + ".lvl");

        // Write the new level into settings before restoreProgress, which reads currentLevel back
        // from settings.savedLevel. Without this the level would revert to the saved one.
        settings.savedLevel = (byte)currentLevel;
        
        restoreProgress();
    }
    
    public final void nextLevel() {
        loadLevel(currentLevel + 1);
    }
    
    public final void reloadLevel() {
        loadLevel(currentLevel);
    }

    /**
     * Switches to the message screen with the given code. Clearing redrawNeeded makes
     * handleStatusInput skip its first call, so the message is drawn at least once before a
     * blocking load runs.
     */
    public final void showMessage(int code, String text) {
        statusCode = code;
        renderMode = 3;
        messageText = text;
        redrawNeeded = false;
    }
    
    /**
     * Level input for one frame: action is the held key, keyCode the released key. Order matters:
     * menu key first, then weapon keys, per-action player updates, tap counting, the level-end
     * check and finally the death sequence, which can replace a message queued earlier in the same
     * call.
     */
    public final void handleGameInput(int action, int keyCode) {
        // Releasing key 9 opens the in-level menu at its first item and skips the rest of this
        // frame's level input.
        if (keyCode == 9) {
            levelMenuOpen = true;
            renderMode = 7;
            levelMenu.setSelectedIndex(0);
            return;
        }

        // Keys 7 and 8 select weapon 1 or 2, and the gun needs both weapons owned. Selection is
        // skipped while already in mode 33 (key 7) or 47 (key 8), and the fire-on animation is
        // replayed unless the player is in mode 16–19 or 30.
        if (keyCode == 7) {
            if (PlayerCharacter.hasPistol && GameWorld.player.mode != 33) {
                GameWorld.player.selectWeapon(1);
                if (GameWorld.player.mode != 19 && GameWorld.player.mode != 30 && GameWorld.player.mode != 16 && GameWorld.player.mode != 18 && GameWorld.player.mode != 17) {
                    PlayerCharacter.fireReady = false;
                    GameWorld.player.playMode(0, 0, "stay_fire_on" + PlayerCharacter.weaponIndex, true, false);
                }
            }
        } else if (keyCode == 8) {
            if (PlayerCharacter.hasGun && PlayerCharacter.hasPistol && GameWorld.player.mode != 47) {
                GameWorld.player.selectWeapon(2);
                if (GameWorld.player.mode != 19 && GameWorld.player.mode != 30 && GameWorld.player.mode != 16 && GameWorld.player.mode != 18 && GameWorld.player.mode != 17) {
                    PlayerCharacter.fireReady = false;
                    GameWorld.player.playMode(0, 0, "stay_fire_on" + PlayerCharacter.weaponIndex, true, false);
                }
            }
        } else if (keyCode == 6) {
            // Key 6 toggles the stance: from mode 33 or 47 it plays the fire-off animation, from
            // mode 0 the fire-on one; other modes ignore it. fireReady is cleared whenever fire-on
            // starts.
            if(GameWorld.player.mode == 33 || GameWorld.player.mode == 47) {
                GameWorld.player.playMode(0, 0, "stay_fire_off" + PlayerCharacter.weaponIndex, true, false);
            } else if (GameWorld.player.mode == 0) {
                PlayerCharacter.fireReady = false;
                GameWorld.player.playMode(0, 0, "stay_fire_on" + PlayerCharacter.weaponIndex, true, false);
            }
        }

        // Held actions 5, 4 and 3 each hand the frame to a separate player update; action 0 runs
        // the idle update further down.
        if (action == 5) {
            GameWorld.player.updateFireState();
        }

        if (action == 4) {
            GameWorld.player.updateDescentState();
        }

        if (action == 3) {
            GameWorld.player.updateAirState();
        }

        // repeated presses within 400 ms count as a double tap
        if (action == 1) {
            // Example: idle frames leave pending at 1; a press at t=1000 opens the window and
            // makes the count 1; a release at 1100 keeps it since only 100 ms have passed; a
            // second press at 1250 adds 1, the count reaches 2 and doubleTapped is set. A second
            // press after 1400 would find the window already reset.
            if (key1PressTime == 0L)
                key1PressTime = GameCanvas.frameTime;

            key1Count += key1Pending;
            key1Pending = 0;

            if (key1Count > 1) {
                doubleTapped = true;
            }
            GameWorld.player.moveLeft();
        } else {
            if (GameCanvas.frameTime - key1PressTime > 400L) {
                key1PressTime = 0L;
                key1Count = 0;
            }
            key1Pending = 1;
        }

        // Right movement uses the same tap tracking with the key 2 fields.
        if (action == 2) {
            if (key2PressTime == 0L)
                key2PressTime = GameCanvas.frameTime;

            key2Count += key2Pending;
            key2Pending = 0;

            if (key2Count > 1)
                doubleTapped = true;

            GameWorld.player.moveRight();
        } else {
            if (GameCanvas.frameTime - key2PressTime > 400L) {
                key2PressTime = 0L;
                key2Count = 0;
            }
            key2Pending = 1;
        }

        if (action == 0) {
            GameWorld.player.updateIdleState();
        }

        // On the last level the end message is queued and progress reset, so the commitSave that
        // follows stores level 1; otherwise the loading message leads to the next level through
        // status code 2.
        if (GameWorld.player.isNearTarget()) {
            if(currentLevel == maxLevel){
                showMessage(5, ResManager.textTheEnd);
                resetSave();
            } else {
                showMessage(2, ResManager.textLoading);
            }
            commitSave();
        }

        if (!GameWorld.player.health.isDead()) {
            return;
        }

        // Until the player's mode is 36, each call plays the die animation, with sound 7 unless
        // the mode is 35; once in mode 36 for 2000 ms, progress is saved and game over (code 4) is
        // shown.
        if (GameWorld.player.mode != 36) {
            if (GameWorld.player.mode != 35) {
                sound.playSound(7);
            }
            GameWorld.player.playMode(0, 0, "die", true, true);
            return;
        }

        if (GameWorld.player.mode == 36 && GameWorld.player.isTimeElapsed(2000L)) {
            commitSave();
            showMessage(4, ResManager.textGameOver);
        }
    }
    
    /**
     * commandType is the pressed key and keyCode the held key. Pressing 5 returns to the main
     * menu; holding 3 or 4 triples the scroll step, and any other frame restores speed 1.
     */
    public final void handleCreditsInput(int commandType, int keyCode) {
        if (commandType == 5) {
            renderMode = 5;
            return;
        }

        if (keyCode == 3 || keyCode == 4) {
            scrollSpeed = 3;
            return;
        }

        scrollSpeed = 1;
    }
    
    public final void handleHelpInput(int commandType) {
        if (commandType == 5) renderMode = 5;
    }
    
    public final void handleLevelTextInput(int keyCode) {
      if (!settings.subtitles) {
        renderMode = 1;
        return;
      }

      if (keyCode == 5) {
        textLine += 3;
        if (textLine > levelInfo.textLines) {
            renderMode = 1;
            return;
        }
        redrawNeeded = false;
      }
    }
    
    /**
     * Acts on statusCode only on the call after showMessage; the first call only sets redrawNeeded
     * so the message is visible before any loading. Codes 3, 4 and 5 then keep waiting until key 5
     * is released.
     */
    public final void handleStatusInput(int keyCode) {
        if (redrawNeeded) {
            switch (statusCode) {
              case 6:
              {
                // debugMenu.selectedIndex still holds 1–6 from the item chosen. Weapons are
                // granted after loadLevel, since its restoreProgress would overwrite them with the
                // saved flags.
                cheatsEnabled = true;
                loadLevel(debugMenu.selectedIndex);
                hud.setPlayer(GameWorld.player);
                renderMode = 1;
                PlayerCharacter.hasPistol = true;
                PlayerCharacter.hasGun = true;
                return;
              }

              // End of the game: back to the title music, credits scrolling from the start, with
              // the main menu set to its last item.
              case 5:
              {
                if (keyCode == 5) {
                  commitSave();
                  resetLevel();
                  sound.startMusic();
                  scrollOffset = 0;
                  renderMode = 8;
                  mainMenu.setSelectedIndex(5);
                }
              }
              break;

              // Game over returns to the main menu with its first item selected.
              case 4:
              {
                if (keyCode == 5) {
                  commitSave();
                  resetLevel();
                  sound.startMusic();
                  renderMode = 5;
                  mainMenu.setSelectedIndex(0);
                }
              }
              break;

              // Waits for key 5, saves, then queues the loading message whose code 2 moves on to
              // the next level.
              case 3:
              {
                if (keyCode == 5) {
                  commitSave();
                  showMessage(2, ResManager.textLoading);
                }
              }
              break;

              // Clears the current world before nextLevel loads the following file, then hands the
              // new player to the HUD.
              case 2:
              {
                resetLevel();
                nextLevel();
                hud.setPlayer(GameWorld.player);
                renderMode = 1;
              }
              break;

              // Progress is wiped before loading level 1, so the restoreProgress inside loadLevel
              // gives the player no weapons.
              case 1:
              {
                resetSave();
                loadLevel(1);
                hud.setPlayer(GameWorld.player);
                renderMode = 1;
              }
              break;

              // Re-reads the save. A saved level below 1 is redirected to the new-game path (code
              // 1), and a saved level 1 is reset so it starts without weapons; otherwise the saved
              // level is reloaded.
              case 0:
              {
                reloadSave();
                if(getLevel() < 1) {
                  showMessage(1, ResManager.textLoading);
                  return;
                } else if(getLevel() == 1) {
                  resetSave();
                }

                reloadLevel();
                hud.setPlayer(GameWorld.player);
                renderMode = 1;
              }
              break;
            }
        } else {
            redrawNeeded = true;
        }
    }
    
    /**
     * Key 5 runs the selected item, keys 4 and 3 move the selection, and the result is always
     * true. Items 1–6 queue status code 6, which loads the level matching the selected index;
     * items 7–9 flip a flag and rewrite its label; item 0 turns on stats, scene marks and cheats.
     */
    public final boolean handleDebugMenuInput(int keyCode) {
        if (keyCode == 5) {
            switch(debugMenu.selectedIndex) {
              case 0:
              {
                showMessage(1, "develop mode...");
                graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                statsEnabled = true;
                sceneMarksEnabled = true;
                objectMarksEnabled = false;
                cheatsEnabled = true;
              }
              break;
  
              case 1:
              {
                showMessage(6, "level 1...");
              }
              break;
              
              case 2:
              {
                showMessage(6, "level 2...");
              }
              break;
              
              case 3:
              {
                showMessage(6, "level 3...");
              }
              break;
              
              case 4:
              {
                showMessage(6, "level 4...");
              }
              break;
              
              case 5:
              {
                showMessage(6, "level 5...");
              }
              break;
              
              case 6:
              {
                showMessage(6, "level 6...");
              }
              break;
              
              case 7:
              {
                statsEnabled = !statsEnabled;
                debugMenu.setItem(7, "statistics " + (statsEnabled ? "on" : "off"));
              }
              break;
              
              case 8:
              {
                sceneMarksEnabled = !sceneMarksEnabled;
                debugMenu.setItem(8, "scene marks " + (sceneMarksEnabled ? "on" : "off"));
              }
              break;
              
              case 9:
              {
                graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                objectMarksEnabled = !objectMarksEnabled;
                debugMenu.setItem(9, "objects marks " + (objectMarksEnabled ? "on" : "off"));
              }
              break;
              
              case 10:
              {
                renderMode = 5;
              }
              break;

              default: {
                renderMode = 4;
              }
            }
          }
      
          if (keyCode == 4) {
            debugMenu.selectNext();
          } else if (keyCode == 3) {
            debugMenu.selectPrevious();
          }    
        return true;
    }

    /**
     * Key 5 opens the chosen screen: continue queues status 0, new game asks for confirmation
     * (mode 10), about restarts the credits scroll from the bottom; keys 4 and 3 move the
     * selection.
     */
    public final boolean handleMainMenuInput(int keyCode) {
        // The main menu is never inside a level, so options and dialogs opened from here return
        // to it.
        levelMenuOpen = false;
        if (keyCode == 5) {
            switch(mainMenu.selectedIndex) {
              case 0:
              {
                showMessage(0, ResManager.textLoading);
              }
              break;
  
              case 1:
              {
                renderMode = 10;
              }
              break;
  
              case 2:
              {
                renderMode = 6;
              }
              break;
  
              case 3:
              {
                renderMode = 9;
              }
              break;
  
              case 4:
              {
                scrollOffset = 0;
                renderMode = 8;
              }
              break;
  
              case 5:
              {
                renderMode = 11;
              }
              break;
  
              case 6:
              {
                renderMode = 4;
              }
              break;
  
              default: {
                renderMode = 5;
              }
            }
          }
      
          if (keyCode == 4) {
            mainMenu.selectNext();
          } else if (keyCode == 3) {
            mainMenu.selectPrevious();
          }    
        return true;
    }

    /**
     * commandType is the pressed key, keyCode the released one. Releasing 9 resumes the level and
     * resets the selection; otherwise key 5 acts on the item. Restart saves, clears the world and
     * queues status 0, which reloads the saved level, so on level 1 it also wipes weapons; Menu
     * saves, clears the world and restarts the title music.
     */
    public final boolean handleLevelMenuInput(int commandType, int keyCode) {
        levelMenuOpen = true;
    
        if (keyCode == 9) {
          levelMenu.setSelectedIndex(0);
          renderMode = 1;
          return true;
        }
    
        if (commandType == 5) {
          switch(levelMenu.selectedIndex) {
            case 0:
            {
              renderMode = 1;
            }
            break;

            case 1:
            {
              renderMode = 6;
            }
            break;

            case 2:
            {
              commitSave();
              resetLevel();
              showMessage(0, ResManager.textLoading);
            }
            break;
          
            case 3:
            {
              commitSave();
              resetLevel();
              sound.startMusic();
              renderMode = 5;
            }
            break;
          
            case 4:
            {
              renderMode = 11;
            }
            break;

            default: {
              renderMode = 7;
            }
          }
        }
    
        if (commandType == 4) {
          levelMenu.selectNext();
        } else if (commandType == 3) {
          levelMenu.selectPrevious();
        }
    
        return true;
    }

    /**
     * Draws the table image centred horizontally at a quarter of the screen height, clipping later
     * drawing to its bounds, then paints the menu on top.
     */
    public final void drawLevelMenu() {
        graphics.setClip((GameCanvas.screenWidth - tableImage.getWidth()) / 2, GameCanvas.screenHeight / 4, tableImage.getWidth(), tableImage.getHeight());
        graphics.drawImage(tableImage, (GameCanvas.screenWidth - tableImage.getWidth()) / 2, GameCanvas.screenHeight / 4, Graphics.TOP | Graphics.LEFT);
        levelMenu.paint(graphics);
    }

    public final void drawMainMenu() {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        mainMenu.paint(graphics);
    }

    public final void drawDebugMenu() {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        debugMenu.paint(graphics);
    }

    /**
     * Clears to black and centres the text at six pixels per character: a 10-character text on a
     * 176-pixel-wide screen starts at (176 - 60) / 2 = 58, three pixels above mid-height.
     */
    public final void drawMessage() {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        TextRenderer.drawStringAt(graphics, messageText, (GameCanvas.screenWidth - messageText.length() * 6) / 2, GameCanvas.screenHeight / 2 - 3);
    }
    
    /**
     * Key 5 toggles the selected option and rewrites its label; Back (item 5) saves through
     * commitSave and returns to the in-level menu or the main menu by levelMenuOpen. Keys 4 and 3
     * move the selection. A changed frame limit reaches GameCanvas through commitSave's
     * saveProgress, which applies it only while a player exists.
     */
    public final boolean handleOptionsInput(int commandType) {
        if (commandType == 5) {
            switch(optionsMenu.selectedIndex) {
              case 0:
              {
                settings.soundOn = !settings.soundOn;
                optionsMenu.setItem(0, ResManager.textSound + 
                                       " " + (
                                       settings.soundOn ? ResManager.textOn : ResManager.textOff
                                       ));
              }
              break;
              
              case 1:
              {
                settings.musicOn = !settings.musicOn;
                optionsMenu.setItem(1, ResManager.textMusic + " " +
                                       (
                                       settings.musicOn ? ResManager.textOn : ResManager.textOff
                                       ));
                // When opened from the in-level menu, turning music on leaves it stopped.
                if(!settings.musicOn) { 
                    sound.stopMusic();
                } else {
                    if (!levelMenuOpen) sound.startMusic();
                }
              }
              break;
  
              case 2:
              {
                // Without vibration support the option stays off and keeps its unavailable label.
                if (SoundManager.isVibraSupported()) {
                  settings.vibrationOn = !settings.vibrationOn;
                  optionsMenu.setItem(2, ResManager.textVibra + " " +
                                         (
                                          settings.vibrationOn ? ResManager.textOn : ResManager.textOff
                                          ));
                } else {
                  settings.vibrationOn = false;
                  optionsMenu.setItem(2, ResManager.textVibra + " " + ResManager.textNa);
                }
              }
              break;
  
              case 3:
              {
                settings.subtitles = !settings.subtitles;
                optionsMenu.setItem(3, ResManager.textDialog + " " + (
                                          settings.subtitles ? ResManager.textOn : ResManager.textOff
                                      ));
              }
              break;
  
              case 4:
              {
                settings.limitFps = !settings.limitFps;
                optionsMenu.setItem(4, ResManager.textLimFps + " " +
                                       (
                                       settings.limitFps ? "18" : ResManager.textNo
                                       ));
              }
              break;
  
              case 5:
              {
                commitSave();
                if (levelMenuOpen) {
                  renderMode = 7;
                } else {
                  renderMode = 5;
                }
              }
              break;
  
              default:
              {
                renderMode = 6;
              }
            }
          }
      
          if (commandType == 4) {
            optionsMenu.selectNext();
          } else if (commandType == 3) {
            optionsMenu.selectPrevious();
          }    
        return true;
    }

    /**
     * Yes queues status 1, which wipes progress and loads level 1; No returns to the main menu.
     */
    public final boolean handleNewGameInput(int commandType) {
        if (commandType == 5) {
            switch(dialogMenu.selectedIndex) {
              case 0:
              {
                showMessage(1, ResManager.textLoading);
              }
              break;
  
              case 1:
              {
                renderMode = 5;
              }
              break;
  
              default: renderMode = 10;
            }
          }
      
          if (commandType == 4) {
            dialogMenu.selectNext();
          } else if (commandType == 3) {
            dialogMenu.selectPrevious();
          }
        return true;
    }

    /**
     * Yes saves, clears the world and returns false, the only false result any handler here gives,
     * which renderFrame passes to its caller. No returns to whichever menu opened the dialog.
     */
    public final boolean handleExitInput(int commandType) {
        if (commandType == 5) {
            switch(dialogMenu.selectedIndex) {
              case 0:
              {
                commitSave();
                resetLevel();
                return false;
              }
  
              case 1:
              {
                if (levelMenuOpen) {
                  renderMode = 7;
                } else {
                  renderMode = 5;
                }
              }
              break;
  
              default: renderMode = 11;
            }
          }
      
          if (commandType == 4) {
            dialogMenu.selectNext();
          } else if (commandType == 3) {
            dialogMenu.selectPrevious();
          }
        return true;
    }

    /**
     * Drawn on the table image like the in-level menu when opened from a level, or over the full
     * menu image otherwise; the menu position is reset each frame to match the background.
     */
    public final void drawOptions() {
        if (levelMenuOpen) {
            graphics.setClip((GameCanvas.screenWidth - tableImage.getWidth()) / 2, GameCanvas.screenHeight / 4, tableImage.getWidth(), tableImage.getHeight());
            graphics.drawImage(tableImage, (GameCanvas.screenWidth - tableImage.getWidth()) / 2, GameCanvas.screenHeight / 4, Graphics.TOP | Graphics.LEFT);
            optionsMenu.setPosition(GameCanvas.screenWidth / 3, GameCanvas.screenHeight / 3);
        } else {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            optionsMenu.setPosition(GameCanvas.screenWidth / 2 - 20, GameCanvas.screenHeight / 2);
        }
        optionsMenu.paint(graphics);
    }

    public final void drawNewGameDialog() {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        dialogMenu.setPosition(GameCanvas.screenWidth / 2 - 10, GameCanvas.screenHeight / 2);
        dialogMenu.paint(graphics);
    }

    /**
     * Uses the same two backgrounds as drawOptions; the dialog sits at a third of the height on
     * the table and at half height on the menu image.
     */
    public final void drawExitDialog() {
        if (levelMenuOpen) {
            graphics.setClip((GameCanvas.screenWidth - tableImage.getWidth()) / 2, GameCanvas.screenHeight / 4, tableImage.getWidth(), tableImage.getHeight());
            graphics.drawImage(tableImage, (GameCanvas.screenWidth - tableImage.getWidth()) / 2, GameCanvas.screenHeight / 4, Graphics.TOP | Graphics.LEFT);
            dialogMenu.setPosition(GameCanvas.screenWidth / 2 - 10, GameCanvas.screenHeight / 3);
        } else {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            dialogMenu.setPosition(GameCanvas.screenWidth / 2 - 10, GameCanvas.screenHeight / 2);
        }
        dialogMenu.paint(graphics);
    }

    /**
     * Centres s in width w: subtraction binds before the shift, so x is (w - k) / 2, e.g. w 176
     * and a text width of 50 give 63.
     */
    public final void drawCenteredText(Graphics g, String s, int y, int w) {
        int k = TextRenderer.measureWidth(s);
        int x = w - k >> 1;
        TextRenderer.drawStringAt(g, s, x, y);
    }
    
    /**
     * Lays lines out from baseY one lineHeight apart, drawing only lines that are non-empty and at
     * least partly on screen; empty lines still take up their space.
     */
    public final void drawCredits(Graphics g, int baseY) {
        int y = baseY;
        for(int i = 0; i < ResManager.aboutTexts.length; i++)
        {
            if(ResManager.aboutTexts[i].length() > 0)
            {
               if(y > -TextRenderer.fontHeight && y < GameCanvas.screenHeight) {
                   drawCenteredText(g, ResManager.aboutTexts[i], y, GameCanvas.screenWidth);
               }
            }
            y += TextRenderer.lineHeight;
        }
    }

    /**
     * Clears the screen, advances the scroll at most once per 50 ms, then draws the credits so the
     * first line starts at the bottom edge when scrollOffset is 0 and moves up as it grows.
     */
    public final void updateCredits() {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    
        if (GameCanvas.frameTime - lastScrollTime > 50L) {
            lastScrollTime = GameCanvas.frameTime;
            scrollOffset += scrollSpeed;
            // Wraps once the whole block has left the top: with screen height 208, 20 lines and
            // lineHeight 12, the offset resets after passing 448, about 449 steps at speed 1.
            if (scrollOffset > GameCanvas.screenHeight + ResManager.aboutTexts.length * TextRenderer.lineHeight) {
                scrollOffset = 0;
            }
        }
    
        drawCredits(graphics, GameCanvas.screenHeight - scrollOffset);
    }

    /**
     * Title on the first line, body from the third line, inset by one font height on the left with
     * the width reduced by four font heights.
     */
    public final void drawHelpScreen() {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        drawCenteredText(graphics, ResManager.textHelp, TextRenderer.lineHeight, GameCanvas.screenWidth);
        TextRenderer.drawText(graphics, ResManager.textHelpText, TextRenderer.fontHeight, TextRenderer.lineHeight * 3, GameCanvas.screenWidth - TextRenderer.fontHeight * 4);
    }

    /**
     * The first call draws the splash image; each later call loads one more resource and extends
     * the progress bar, and once loading is done builds the game and shows the main menu.
     */
    public final void showSplash() {
        if(!splashShown) {
            ResManager.reset();

            Image splashImage = ResManager.loadImage("splash.png");

            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            splashShown = true;

            System.gc();
        }
        else
        {
            if(ResManager.loadNext())
            {
                // draw only the newly loaded part of the progress bar
                splashProgress = ResManager.getProgress();
                // With lastSplashProgress 10 and progress 14, a piece 4 pixels wide is drawn
                // starting at x 0x26 + 10. The red channel rises with progress.
                graphics.setColor(0x9B + splashProgress, 0, 0);
                graphics.fillRect(0x26 + lastSplashProgress, 0xc2, splashProgress - lastSplashProgress, 5);
                lastSplashProgress = splashProgress;
            } else {
                // When nothing is left to load, the game is built and the main menu shown.
                initGame();
                renderMode = 5;
            }
        }
    }

    /**
     * Draws the screen for renderMode, passes keys to its handler, then overlays debug stats.
     * Handlers get different keys: menus the pressed key, the level held and released, the
     * in-level menu pressed and released, credits pressed and held, text screens the released key.
     * Returns false only when the exit dialog confirms, and an unknown mode falls back to the main
     * menu.
     */
    public final boolean renderFrame(Graphics g, int heldKey, int pressedKey, int releasedKey) {
        boolean b = true;
        graphics = g;
        switch(renderMode) {
          case 11:
            {
              drawExitDialog();
              b = handleExitInput(pressedKey);
            }
            break;
  
          case 10:
            {
              drawNewGameDialog();
              handleNewGameInput(pressedKey);
            }
            break;
  
          case 9:
            {
              drawHelpScreen();
              handleHelpInput(pressedKey);
            }
            break;
  
          case 8:
            {
              updateCredits();
              handleCreditsInput(pressedKey, heldKey);
            }
            break;
  
          case 7:
            {
              drawLevelMenu();
              b = handleLevelMenuInput(pressedKey, releasedKey);
            }
            break;
  
          case 6:
            {
              drawOptions();
              handleOptionsInput(pressedKey);
            }
            break;
  
          case 1:
            {
              renderLevel();
              // The frame rate is shown in the corner only when frame limiting is off.
              if(!settings.limitFps) {
                  TextRenderer.drawStringAt(graphics, GameCanvas.fpsText, 2, 2);
              }
              // The level handler gets the held key as its action and the released key as its key
              // code.
              handleGameInput(heldKey, releasedKey);
            }
            break;
  
          case 0:
            {
              showSplash();
            }
            break;
  
          case 5:
            {
              drawMainMenu();
              b = handleMainMenuInput(pressedKey);
            }
            break;
  
          case 4:
            {
              drawDebugMenu();
              b = handleDebugMenuInput(pressedKey);
            }
            break;
  
          case 3:
            {
              drawMessage();
              handleStatusInput(releasedKey);
            }
            break;
  
          case 2:
            {
              drawLevelText();
              handleLevelTextInput(releasedKey);
            }
            break;
  
          default:
            {
              renderMode = 5;
            }
            break;
        }
        drawDebugInfo();

        return b;
    }

    /**
     * Draws the world, then the HUD over it, and counts the frame in GameCanvas.frameCount.
     */
    public final void renderLevel() {
        level.render(graphics);
        hud.render(graphics);
        GameCanvas.frameCount++;
    }

    /**
     * Paints the text panel once per page, only while redrawNeeded is false, then sets it. A
     * 32-pixel band is filled from y 0x91 and the portrait drawn at y 117; alignment 1 puts the
     * portrait on the right with text from x 2, otherwise on the left with text starting two
     * pixels inside its right edge.
     */
    public final void drawLevelText() {
        if (!redrawNeeded && settings.subtitles) {
            int x = 0;
            graphics.setColor(0xFD, 0xF4, 0xA8);
            graphics.fillRect(0, 0x91, GameCanvas.screenWidth, 32);
            if (levelInfo.alignment == 1) {
              graphics.drawImage(levelInfo.image, GameCanvas.screenWidth - levelInfo.image.getWidth(), 117, 0);
              x = 2;
            } else {
              graphics.drawImage(levelInfo.image, 0, 117, 0);
              x = levelInfo.image.getWidth() - 2;
            }
            // Up to three lines from textLine are drawn, wrapped at levelInfo.rightX.
            TextRenderer.drawTextClipped(graphics, levelInfo.label, x, 0x93, levelInfo.rightX, textLine, 3);
            redrawNeeded = true;
        }
    }

    /**
     * Draws the fps and memory labels and places each value one font height past the x that
     * drawStringAt returns for its label; the memory row sits one line lower.
     */
    public final void drawDebugInfo() {
        if (!statsEnabled)
        {
          return;
        }
        int x1 = TextRenderer.drawStringAt(graphics, "fps: ", 2, 2);
        TextRenderer.drawStringAt(graphics, GameCanvas.fpsText, x1 + TextRenderer.fontHeight, 2);
        int x2 = TextRenderer.drawStringAt(graphics, "mem: ", 2, 2 + TextRenderer.lineHeight);
        TextRenderer.drawStringAt(graphics, GameCanvas.sysInfo.getMemoryInfo(), x2 + TextRenderer.fontHeight, 2 + TextRenderer.lineHeight);
    }
}
