/*
 * Frees the game's resources when run with phase 4: caches, level state, images, sprites, sound
 * effects, sprite effect images and music are released in turn, with a garbage-collection request
 * after most steps, and then Game.cleanup runs.
 */
package unnamed;

public final class CleanupTask implements Runnable {

    public static byte phase;  // 4 = 释放资源
    public static boolean cleaning;

    public final void run(){
        try{
            switch(phase){
                case 4:
                    Resources.clearCache();
                    Level.reset();
                    System.gc();
                    Resources.releaseImages();
                    System.gc();
                    Sprites.release();
                    System.gc();
                    SoundManager.releaseSoundEffects();
                    System.gc();
                    SpriteEffect.releaseImages();
                    System.gc();
                    SoundManager.releaseMusic();
                    System.gc();
                    Game.cleanup();
                    break;
                default:
                    break;
            }
            // Also reached for any other phase, where nothing is released; if a release step
            // throws, the catch skips this line and cleaning stays true.
            cleaning = false;
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
