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
    music = ResManager.getSound(new StringBuffer().append("music.").append(musicExtension).toString());
    System.out.println("success.");
  }

  /**
   * Slot numbers differ from file numbers: there is no s4, so slot 3 holds s5 and slot 7 holds s9.
   * The loopCount set here is what playSoundLooped compares. All eight are loaded before any is
   * checked; false means at least one reported not loaded.
   */
  public final boolean loadSounds()
  {
    System.out.print("Loading sounds... ");
    int i;
    sounds[0] = ResManager.getSound(new StringBuffer().append("s1.").append(soundExtension).toString());
    sounds[0].loopCount = 4;
    sounds[1] = ResManager.getSound(new StringBuffer().append("s2.").append(soundExtension).toString());
    sounds[1].loopCount = 1;
    sounds[2] = ResManager.getSound(new StringBuffer().append("s3.").append(soundExtension).toString());
    sounds[2].loopCount = 1;
    sounds[3] = ResManager.getSound(new StringBuffer().append("s5.").append(soundExtension).toString());
    sounds[3].loopCount = 0;
    sounds[4] = ResManager.getSound(new StringBuffer().append("s6.").append(soundExtension).toString());
    sounds[4].loopCount = 0;
    sounds[5] = ResManager.getSound(new StringBuffer().append("s7.").append(soundExtension).toString());
    sounds[5].loopCount = 3;
    sounds[6] = ResManager.getSound(new StringBuffer().append("s8.").append(soundExtension).toString());
    sounds[6].loopCount = 2;
    sounds[7] = ResManager.getSound(new StringBuffer().append("s9.").append(soundExtension).toString());
    sounds[7].loopCount = 3;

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
    boolean flag;
    if (!OptionsStore.soundOn) return;
    flag = true;
    // a sound of equal or higher priority (loopCount) blocks the new one; others are stopped
    for (int i = 0; i < soundCount; i++) {
      if (sounds[i] != null) {
        if ((sounds[i].isStopped()) &&
          (sounds[i].loopCount >= sounds[snum].loopCount))
          flag = false;
        else {
          sounds[i].stop();
        }
      }
    }if (flag)
      sounds[snum].play(rep);
  }

  public final void startMusic()
  {
    if (!OptionsStore.musicOn) return;
    if (!music.isStopped())
      music.play(0);
  }

  public final void stopMusic() {
    if (music.isStopped())
      music.stop();
  }
}
