package unnamed;

import com.nokia.mid.ui.DeviceControl;

/**
 * Sound state is static, so every instance shares one sound table and one music player.
 */
public final class SoundManager {
  public static SoundPlayer[] sounds;
  public static int soundCount;
  public static SoundPlayer music;
  private static String soundExtension = "amr";
  private static String musicExtension = "ott";

  /**
   * Must run before loadSounds, because it allocates the eight-slot sounds array that loadSounds
   * fills.
   */
  public final void loadMusic() {
    soundCount = 8;
    sounds = new SoundPlayer[soundCount];
    System.out.print("Loading music... ");
    music = ResManager.getSound("music." + musicExtension);
    System.out.println("success.");
  }

  /**
   * Slot numbers differ from file numbers: there is no s4, so slot 3 holds s5 and slot 7 holds s9.
   * The priority set here is what playSoundLooped compares. All eight are loaded before any is
   * checked; false means at least one reported not loaded.
   */
  public final boolean loadSounds()
  {
    System.out.print("Loading sounds... ");
    int i;
    sounds[0] = ResManager.getSound("s1." + soundExtension);
    sounds[0].priority = 4;
    sounds[1] = ResManager.getSound("s2." + soundExtension);
    sounds[1].priority = 1;
    sounds[2] = ResManager.getSound("s3." + soundExtension);
    sounds[2].priority = 1;
    sounds[3] = ResManager.getSound("s5." + soundExtension);
    sounds[3].priority = 0;
    sounds[4] = ResManager.getSound("s6." + soundExtension);
    sounds[4].priority = 0;
    sounds[5] = ResManager.getSound("s7." + soundExtension);
    sounds[5].priority = 3;
    sounds[6] = ResManager.getSound("s8." + soundExtension);
    sounds[6].priority = 2;
    sounds[7] = ResManager.getSound("s9." + soundExtension);
    sounds[7].priority = 3;

    for (i = 0; i < soundCount; i++) {
      if (!sounds[i].loaded) {
        System.out.println("errors.");
        return false;
      }
    }
    System.out.println("success.");
    return true;
  }

  public static final boolean isVibraSupported() {
    try {
      // Probing by name lets devices without the Nokia UI API report false instead of failing.
      Class.forName("com.nokia.mid.ui.DeviceControl");
      return true;
    } catch (ClassNotFoundException ex) {
      return false;
    }
  }

  public final synchronized void vibrate() {
    vibrateAndFlash(200);
  }

  public final synchronized void vibrateAndFlash(int dur) {
    if (!OptionsStore.vibrationOn) return;

    // 100 is the vibra frequency, and dur is the time in milliseconds, shared with the lights.
    DeviceControl.startVibra(100, dur);
    DeviceControl.flashLights(dur);
  }

  public final void playSound(int snum) {
    // A rep of 1 plays the sound once.
    playSoundLooped(snum, 1);
  }

  public final void playSoundLooped(int snum, int rep) {
    boolean canPlay;
    if (!OptionsStore.soundOn) return;
    canPlay = true;
    // a playing sound of equal or higher priority blocks the new one; others are stopped
    for (int i = 0; i < soundCount; i++) {
      if (sounds[i] != null) {
        if ((sounds[i].isPlaying()) &&
          (sounds[i].priority >= sounds[snum].priority))
          canPlay = false;
        else {
          sounds[i].stop();
        }
      }
    }if (canPlay)
      sounds[snum].play(rep);
  }

  public final void startMusic()
  {
    if (!OptionsStore.musicOn) return;
    if (!music.isPlaying())
      music.play(0);
  }

  public final void stopMusic() {
    if (music.isPlaying())
      music.stop();
  }
}
