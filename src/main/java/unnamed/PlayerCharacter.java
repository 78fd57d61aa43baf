/*
 * Runs the player pawn as a state machine keyed on the inherited integer mode. Each handler reads
 * mode, and where needed prevMode, facing, airborne, timers and tile queries around the sprite
 * cell. It then either switches mode through startMode or plays a named animation through
 * playMode. The four update handlers and stepInDirection (reached through moveLeft and moveRight)
 * return true on every path. updateFall advances a fall using fallStep and pendingDrop. Weapon
 * choice lives in static fields that every instance shares, so weaponIndex and weapon must change
 * together, as selectWeapon does. fireReady and GameController.doubleTapped are flags that several
 * handlers set and clear between calls.
 */
package unnamed;

/**
 * All state that the handlers test (mode, prevMode, facing, airborne, fallStep, pendingDrop,
 * motions, health) is inherited from Pawn; this class adds only weapon state and the per-mode
 * transition rules.
 */
public final class PlayerCharacter extends Pawn {

    /**
     * Holds 0, 1 or 2, the only values selectWeapon writes. It is appended to animation names such
     * as "stay_fire" + weaponIndex, so every index in use needs matching animations (for example
     * "stay_fire2" when the gun is held).
     */
    public static int weaponIndex;
    /**
     * Gates for selectWeapon(1) and selectWeapon(2). Because both start false, those calls change
     * nothing until the flags are set true.
     */
    public static boolean hasPistol = false;
    public static boolean hasGun = false;

    /**
     * Replaced with new Effect objects each time initWeapons runs, and every constructor runs it.
     * Because these fields are static, building a second player resets the weapons of the first.
     */
    public static Effect pistol;
    public static Effect gun;
    public static Effect fist;

    /**
     * Set true when mode 0 enters firing in updateFireState. In updateIdleState, modes 31 and 44
     * read it to choose "stay_fire" over "stay_weapon". When it is false and the pawn is not
     * airborne, that same branch sets it true again.
     */
    public static boolean fireReady = true;

    /**
     * Both constructors end in initWeapons, so a new player always starts with the fist in weapon
     * and weaponIndex 0.
     */
    public PlayerCharacter() {
        initWeapons();
    }

    public PlayerCharacter(String tname) {
        super(tname);
        initWeapons();
    }

    public final void initWeapons() {
        pistol = new Effect(40, 15, 300L, "i_pistol.png");
        gun = new Effect(400, 15, 3000L, "i_gun.png");
        fist = new Effect(10, 0, 1000L);
        // Forces the fist, which also sets Hud.visible through selectWeapon.
        selectWeapon(0);
    }

    /**
     * Index 1 or 2 switches only when hasPistol or hasGun is set. Otherwise weaponIndex and weapon
     * keep their previous values. Any other index, including negatives, falls to default and
     * selects the fist. Example: with hasGun false, selectWeapon(2) while holding the pistol
     * leaves weaponIndex at 1.
     */
    public final void selectWeapon(int i) {
        switch (i) {
            case 1:
                if (hasPistol) {
                    weaponIndex = i;
                    weapon = pistol;
                }
                break;
            case 2:
                if (hasGun) {
                    weaponIndex = i;
                    weapon = gun;
                }
                break;
            case 0:
            default:
                weaponIndex = 0;
                weapon = fist;
        }
        // Runs after every switch outcome, including the cases where the requested weapon was
        // refused.
        Hud.visible = true;
    }

    /**
     * updateFall subtracts 1 from this result, so returning 1 in modes 22 and 23 gives k = 0 and j
     * = 0, which takes updateFall's no-move branch.
     */
    public final int countFreeCells(int tdistX, int tdistY) {
        // on the crossbar there is no free fall
        if ((mode == 22) || (mode == 23))
            return 1;
        else
            return super.countFreeCells(tdistX, tdistY);
    }

    /**
     * Each mode is answered with either a mode change or a fire-related animation. Mode 0 and mode
     * 48 return early; every other mode falls through to the final return true.
     */
    public final boolean updateFireState() {
        int i;

        // In mode 0 a living cyborg on exactly the same sprite cell takes priority over firing.
        // Cyborgs in mode 10 or 11 are skipped.
        if (mode == 0) {

            // Only the first matching cyborg is handled, because the return inside the loop ends
            // the call.
            for (i = 0; i < GameWorld.cyborgs.length; i++)
                if ((getSpriteLeft() == GameWorld.cyborgs[i].getSpriteLeft()) &&
                        (getSpriteTop() == GameWorld.cyborgs[i].getSpriteTop()) &&
                        !GameWorld.cyborgs[i].health.isDead() &&
                        (GameWorld.cyborgs[i].mode != 11) && (GameWorld.cyborgs[i].mode != 10)) {

                    // The player enters mode 48 first. The cyborg is then passed its full current
                    // health as damage and put into mode 7.
                    startMode(0, 0, 48, true, true);
                    GameWorld.cyborgs[i].health.damage(GameWorld.cyborgs[i].health.current);
                    GameWorld.cyborgs[i].startMode(0, 0, 7, true, true);
                    return true;
                }
            
            // With the gun selected but not active, only the "stay_weapon2" animation plays and
            // fireReady is left unchanged.
            if (weaponIndex == 2 && !weapon.isActive()) {
                playMode(0, 0, "stay_weapon" + weaponIndex, false, false);
                return true;
            }
            
            
            // For example, with the pistol selected this plays "stay_fire_on1", and fireReady
            // becomes true so updateIdleState will pick the firing animation.
            playMode(0, 0, "stay_fire_on" + weaponIndex, true, false);
            fireReady = true;
            return true;
        }

        // selectWeapon(1) only switches when hasPistol is set. Without the pistol, "sit_fire_on"
        // plays with whatever weapon is already held.
        if (mode == 6)//CHACK_MOVE_RIGHT
        {
            selectWeapon(1);
            playMode(0, 0, "sit_fire_on", true, false);
        } else if (mode == 48) {
            // Unlike the mode 0 search, this one ignores the cyborg's mode. The loop stops at the
            // first living cyborg on the same cell.
            for (i = 0; i < GameWorld.cyborgs.length; i++)
                if ((getSpriteLeft() == GameWorld.cyborgs[i].getSpriteLeft()) &&
                        (getSpriteTop() == GameWorld.cyborgs[i].getSpriteTop()) &&
                        !GameWorld.cyborgs[i].health.isDead()) {

                    GameWorld.cyborgs[i].health.damage(GameWorld.cyborgs[i].health.current);
                    break;
                }
            
            // Mode 20 starts and the method returns whether or not a cyborg was found.
            startMode(0, 0, 20, true, false);
            return true;
            
        } else if ((mode == 31) || (mode == 44)) {
            playMode(0, 0, "stay_weapon" + weaponIndex, false, false);
        } else if ((mode == 33) || (mode == 47)) {
            // With the gun selected but inactive, sound 2 plays once isTimeElapsed(500) is true.
            // resetMoveTimer then restarts the move timer before the next check.
            if (weaponIndex == 2 && !weapon.isActive()) {
                if (isTimeElapsed(500)) {
                    GameController.sound.playSound(2);
                    resetMoveTimer();
                }
            } else {
                // Coming from mode 31 or 44, "stay_fire" waits until isTimeElapsed(0) reports
                // true. From any other previous mode it plays at once.
                if ((prevMode == 31) || (prevMode == 44)) {
                    if (isTimeElapsed(0))
                        playMode(0, 0, "stay_fire" + weaponIndex, true, false);
                } else
                    playMode(0, 0, "stay_fire" + weaponIndex, true, false);
            }
        } else if (mode == 39) {
            playMode(0, 0, "sit_fire", true, false);
        } else if (mode == 41) {
            playMode(0, 0, "sit_fire", true, false);
        } else if ((mode == 32) || (mode == 45)) {
            playMode(0, 0, "stay_fire" + weaponIndex, true, false);
        } else if (mode == 40) {
            playMode(0, 0, "sit_fire", true, false);
        } else if (mode == 35)//CHUCK_DRAW_WEAPON  
        {
            // Mode 35 always moves on to 36. Mode 36 is left as it is.
            startMode(0, 0, 36, false, false);
        } else if (mode == 36)//CHACK_HOLD_WEAPON
        {
        } else if ((mode == 19) || (mode == 16)) {
            // If the cell below is free, mode 30 restarts one row lower. If it is blocked, mode 15
            // starts.
            if (!isBlocked(0, 1))
                startMode(0, 1, 30, false, false);//STRONG_FREEZE
            else {
                startMode(0, 0, 15, true, false);//YUMP
            }
        } else if (mode == 18) {
            // The two-row drop is applied only when not airborne. Mode 16 then starts with a
            // vertical offset of 1.
            if (!airborne)
                moveTo(getSpriteLeft(), getSpriteTop() + 2);
            startMode(0, 1, 16, true, false);
        } else if (mode == 17) {
            startMode(0, 0, 0, false, false);
        } else if (mode == 30) {
            if (!isBlocked(0, 1))
                startMode(0, 1, 30, false, false);//STRONG_FREEZE
            else {
                startMode(0, 0, 15, true, false);//YUMP
            }
        } else if (mode == 29) {
            // The pawn moves one column against facing. It drops 5 rows when its own cell is
            // blocked or the cell behind at row +5 is free, and 4 rows otherwise. Example: facing
            // 1 at column 10 ends at column 9.
            fallStep = 0;

            if (isBlocked(0, 0) || (!isBlocked(-facing, 5)))
                moveTo(getSpriteLeft() - facing, getSpriteTop() + 5);
            else
                moveTo(getSpriteLeft() - facing, getSpriteTop() + 4);
            startMode(0, 0, 27, true, false);
        } else if (mode == 27) {
            // fallStep is cleared before the check, so any fall that follows starts from
            // frameSpeeds[0].
            fallStep = 0;
            if (isBlocked(0, 1))
                startMode(0, 0, 4, false, false);
            else
                playMode(0, 0, "fall", false, true);
        } else {
            // Any mode not listed here plays the "stay_fire_on" animation for the current weapon.
            playMode(0, 0, "stay_fire_on" + weaponIndex, true, false);
        }
        return true;
    }

    /**
     * Transitions run in priority order, so the first test that matches wins. In modes 0, 37 and 4
     * that order is: stairway above, crossbar four rows up, low step ahead, then the high-ledge
     * checks.
     */
    public final boolean updateAirState() {
        int i;
        int j;
        int k;

        // isBlockedInMode(0, 0, 0) chooses between mode 15 and a return to mode 6.
        if ((mode == 6) || (mode == 8) || (mode == 9)) {
            if (!isBlockedInMode(0, 0, 0))
                startMode(0, 0, 15, true, false);//YUMP
            else
                startMode(0, 0, 6, false, false);//CHACK_MOVE_RIGHT
            return true;
        }

        if (mode == 15)//YUMP
        {
            startMode(0, 0, 0, false, false);//STAY
            return true;
        }

        if ((mode == 0) || (mode == 37) || (mode == 4))//STAY, STAND_FROM_BOX, CHECK_MOVE_FORWARD
        {
            // The stairway tile one row up wins over every climb test below it.
            if (hasTileAt(0, -1, Level.stairwayTile))
                startMode(0, -1, 16, true, false);
            else if (hasTileAt(0, -4, Level.crossbarTile))
                startMode(0, -4, 24, true, false);//UPGRADE_TO_CROSSBAR
            else if (!isBlocked(facing, -2) && isSolidAt(facing, -1, true) && !hasTileAt(facing, -1, Level.stairwayTile)) {
                moveTo(getSpriteLeft() + facing, getSpriteTop() - 2);
                startMode(0, 0, 10, true, true);
            } else if ((isSolidAt(facing, -4, true) || isSolidAt(0, -4, true) ||
                    isSolidAt(0, -3, true)) || (!isSolidAt(facing, -3, false)))
                if (hasTileAt(0, -1, Level.stairwayTile))
                    startMode(0, -1, 16, true, false);
                else if (hasTileAt(0, -4, Level.crossbarTile))
                    startMode(0, -4, 24, true, false);//UPGRADE_TO_CROSSBAR
                else if (!isBlocked(facing, 0)) {

                    // Coming from mode 17, the start of mode 12 waits until isTimeElapsed(1000) is
                    // true; otherwise it starts at once. Both paths clear fallStep.
                    if (prevMode == 17) {
                        if (isTimeElapsed(1000)) {
                            fallStep = 0;
                            startMode(0, 0, 12, true, false);//FALL1
                        }
                    } else {
                        fallStep = 0;
                        startMode(0, 0, 12, true, false);//FALL1
                    }
                } else
                    startMode(0, 0, 0, false, false);//STAY                 
            else
                startMode(0, 0, 26, true, true);

        } else if (mode == 12)//FALL1
        {
            // Works only while grounded. It starts from i = facing * 4 and keeps the scanDistance
            // result with the smallest absolute value over each row of the current motion. A
            // result equal to 4 never replaces the start value, and zero rows leaves j = i.
            if (!airborne) {
                i = facing * 4;
                j = i;
                // nearest free offset over the motion's frames
                for (k = 0; k < motions[mode].rows; k++)
                {
                    int distance;
                    if (Math.abs(distance = scanDistance(i, -k)) < Math.abs(j))
                        j = distance;
                }

                // Example: facing 1 with a best distance of 3 gives startMode(2, -1, 13). A best
                // distance of 1 gives j - facing = 0, so mode 14 starts instead.
                if ((j - facing) != 0) {
                    startMode(j - facing, -1, 13, true, false); //FALL2 
                } else
                    startMode(0, 0, 14, true, false);//FALL3

            }
        } else if (mode == 13)//FALL2
        {
            // When the cell two rows down is blocked, a grounded pawn is nudged down one row
            // before mode 14. Otherwise the fall counters are cleared and the "fall" animation
            // plays.
            if (isBlocked(0, 2)) {
                if (!airborne)
                    moveTo(getSpriteLeft(), getSpriteTop() + 1);
                startMode(0, 0, 14, true, false);//FALL3
            } else {
                fallStep = 0;
                pendingDrop = 0;
                playMode(0, 0, "fall", false, false);
            }
        } else if (mode == 14)//FALL3
        {
            startMode(0, 0, 0, false, false);//STAY
        } else if (mode == 10)//HANDLE
        {
            if (!isBlocked(facing, 0))
                startMode(facing, 0, 2, true, false);//MOVE_WALK;
            else
                startMode(0, 0, 0, false, false);//STAY 
        } else if (mode == 26)//UPGRADE_TO_HANDLE_HIGH
        {
            // The pawn moves one column forward and four rows up, but only when not airborne. Mode
            // 29 then leads to 28 on the next call here.
            if (!airborne)
                moveTo(getSpriteLeft() + facing, getSpriteTop() - 4);
            startMode(0, 0, 29, false, false);
        } else if (mode == 29)
        {
            startMode(0, 0, 28, true, false);
        } else if (mode == 28)//UPGRADE_LOAD_FROM_CROSSBAR_REST
        {
            // Mode 28 walks forward when the next cell is free, and goes to mode 4 when it is
            // blocked.
            if (!isBlocked(facing, 0))
                startMode(facing, 0, 2, true, false);//MOVE_WALK;
            else
                startMode(0, 0, 4, false, false);//CHECK_MOVE_FORWARD 
        } else if (mode == 2)//MOVE_WALK
        {
            if (isBlocked(facing, 0))
                startMode(0, 0, 4, false, false);//CHECK_MOVE_FORWARD 
            else
                startMode(0, 0, 0, false, false);//STAY      
        } else if (mode == 17) {
            startMode(0, 0, 0, false, false);//STAY         
        } else if (mode == 19)//CHECK_UP
        {
            // With no stairway two rows up, the pawn moves up 2 and starts mode 17. The three-row
            // version applies only when the previous mode was 19 or 16. Otherwise climbing
            // continues in mode 16 with offset -1. Mode 16 below uses the same rules.
            if (!hasTileAt(0, -2, Level.stairwayTile)) {
                moveTo(getSpriteLeft(), getSpriteTop() - 2);
                startMode(0, -1, 17, true, true);//WARP             
            } else if (!hasTileAt(0, -3, Level.stairwayTile) && ((prevMode == 19) || (prevMode == 16))) {
                moveTo(getSpriteLeft(), getSpriteTop() - 3);
                startMode(0, -1, 17, true, true);//WARP 
            } else
                startMode(0, -1, 16, true, false);

        } else if (mode == 16)//CHECK_DOWN
        {
            if (!hasTileAt(0, -2, Level.stairwayTile)) {
                moveTo(getSpriteLeft(), getSpriteTop() - 2);
                startMode(0, -1, 17, true, true);//WARP
            } else if (!hasTileAt(0, -3, Level.stairwayTile) && ((prevMode == 19) || (prevMode == 16))) {
                moveTo(getSpriteLeft(), getSpriteTop() - 3);
                startMode(0, -1, 17, true, true);//WARP 
            } else
                startMode(0, -1, 16, true, false);

        } else if (mode == 18)//CHECK_DOWN_OFF_LADDERS
        {
            if (!airborne)
                moveTo(getSpriteLeft(), getSpriteTop() + 2);
            startMode(0, 1, 16, true, false);
        } else if (mode == 23) {
        } else if (mode == 24)//UPGRADE_TO_CROSSBAR
        {
            startMode(0, 0, 23, false, false);//STAY_CROSSBAR 
        } else if (mode == 22) {
        } else if ((mode == 31) || (mode == 44)) {
            // Weapon modes leave firing here, for example "stay_fire_off1" with the pistol. Modes
            // 22, 23 and 36 are left unchanged.
            playMode(0, 0, "stay_fire_off" + weaponIndex, true, false);
        } else if (mode == 39) {
            playMode(0, 0, "sit_fire_off", true, false);
        } else if ((mode == 32) || (mode == 33) || (mode == 45) || (mode == 47)) {
            playMode(0, 0, "stay_fire_off" + weaponIndex, true, false);
        } else if ((mode == 40) || (mode == 41)) {
            playMode(0, 0, "sit_fire_off", true, false);
        } else if ((mode == 34) || (mode == 46)) {
            startMode(0, 0, 0, false, false); //STAY}
        } else if (mode == 42) {
            startMode(0, 0, 6, false, false); //CHACK_MOVE_RIGHT
        } else if (mode == 35) //CHUCK_DRAW_WEAPON
        {
            startMode(0, 0, 36, false, false);//CHACK_HOLD_WEAPON
        } else if (mode == 36) {
        } else {
            startMode(0, 0, 0, false, false);//STAY
        }

        return true;
    }

    /**
     * Another priority chain of mode changes. In modes 0, 37, 4 and 6 it checks the cells behind
     * the pawn (column -facing) for a place to step or drop down.
     */
    public final boolean updateDescentState() {

        if ((mode == 0) || (mode == 37) || (mode == 4) || (mode == 6))
            if (hasTileAt(0, 1, Level.stairwayTile))
                startMode(0, 0, 18, true, false);//CHECK_DOWN_OFF_LADDERS
            else if ((!isBlocked(-facing, 2)) && (!isSolidAt(-facing, 1, true)) &&
                    isSolidAt(-facing, 3, true)) {
                startMode(0, 0, 11, true, false);
            } else if ((!isSolidAt(-facing, 4, true)) && (!isSolidAt(-facing, 1, true)) && (!isSolidAt(-facing, -1, true)) &&
                    !hasTileAt(-facing, 4, Level.stairwayTile)) {
                startMode(0, 0, 38, true, false);
            } else if ((prevMode == 16) || (mode == 6)) {
                startMode(0, 0, 6, false, false);
            } else {
                startMode(0, 0, 21, true, false); //FALL_FROM_BOX;
            }

        else if (mode == 21)//FALL_FROM_BOX      
            startMode(0, 0, 6, false, false);
        else if ((mode == 8) || (mode == 9))//PULL
        {
            if (hasTileAt(0, 1, Level.stairwayTile))
                startMode(0, 0, 18, true, false);//CHECK_DOWN_OFF_LADDERS
            else
                startMode(0, 0, 6, false, false);
        } else if (mode == 11)//CHECK_ALLOW_HANDLE
        {
            if (!airborne)
                moveTo(getSpriteLeft() - facing, getSpriteTop() + 2);
            startMode(0, 0, 4, false, false);//CHECK_MOVE_FORWARD
        } else if (mode == 38)
            startMode(0, 0, 29, false, false);
        else if (mode == 29)
        {
            fallStep = 0;

            if (isBlocked(0, 0) || (!isBlocked(-facing, 5)))
                moveTo(getSpriteLeft() - facing, getSpriteTop() + 5);
            else
                moveTo(getSpriteLeft() - facing, getSpriteTop() + 4);
            startMode(0, 0, 27, true, false);
        } else if (mode == 27) {
            fallStep = 0;
            if (isBlocked(0, 1))
                startMode(0, 0, 4, false, false);
            else
                startMode(0, 0, 1, false, true);


        } else if (mode == 18)//CHECK_DOWN_OFF_LADDERS
        {
            if (!airborne)
                moveTo(getSpriteLeft(), getSpriteTop() + 2);
            startMode(0, 1, 16, true, false);
        } else if (mode == 30)//STRONG_FREEZE
        {
            // Mode 30 changes only once the cell below is blocked; otherwise it stays as it is.
            if (isBlocked(0, 1))
                startMode(0, 0, 0, false, false);//STAY                
        } else if (mode == 17)
            startMode(0, 0, 0, false, false);//STAY             
        else if (mode == 19)//CHECK_UP
            startMode(0, 1, 16, true, false);//CHECK_DOWN        
        else if (mode == 16)//CHECK_DOWN
        {

            // Mode 16 keeps descending one row at a time until the cell below is blocked, then
            // mode 0 starts.
            if (isBlocked(0, 1))
                startMode(0, 0, 0, false, false);//STAY}
            else
                startMode(0, 1, 16, true, false);//CHECK_DOWN off stairway   
        } else if (mode == 23) {
            // With free space below, mode 1 starts and fallStep is set to 1 afterwards. The next
            // updateFall therefore uses frameSpeeds[1] as the first step speed.
            if (!isBlocked(0, 1)) {
                startMode(0, 0, 1, false, false); //FREE FALL
                fallStep = 1;
            } else
                startMode(0, 0, 25, true, false);//UPGRADE_TO_STAY
        } else if ((mode == 31) || (mode == 44)) {
            playMode(0, 0, "stay_fire_off" + weaponIndex, true, false);
        } else if (mode == 39) {
            playMode(0, 0, "sit_fire_off", true, false);
        } else if ((mode == 32) || (mode == 33) || (mode == 45) || (mode == 47)) {
            playMode(0, 0, "stay_fire_off" + weaponIndex, true, false);
        } else if ((mode == 40) || (mode == 41)) {
            playMode(0, 0, "sit_fire_off", true, false);
        } else if ((mode == 34) || (mode == 46)) {
            startMode(0, 0, 0, false, false); //STAY}
        } else if (mode == 42) {
            startMode(0, 0, 6, false, false); //CHACK_MOVE_RIGHT
        } else if (mode == 35) { //CHUCK_DRAW_WEAPON
            startMode(0, 0, 36, false, false);//CHACK_HOLD_WEAPON
        } else if (mode == 36) {
        } else {
            startMode(0, 0, 0, false, false);//STAY
        }

        return true;
    }

    /**
     * Settles each mode into its resting follow-up: finished actions return to mode 0 or 6, and
     * long idle periods start modes 20 or 7.
     */
    public final boolean updateIdleState() {

        if (mode == 2)//MOVE_WALK
        {
            if (isBlocked(facing, 0))
                startMode(0, 0, 4, false, false);//CHECK_MOVE_FORWARD
            else
                startMode(0, 0, 0, false, false);//STAY
        } else if (mode == 3)//MOVE_RUN
        {
            if (isBlocked(facing, 0))
                startMode(0, 0, 4, false, false);//CHECK_MOVE_FORWARD
            else
                startMode(0, 0, 0, false, false);//STAY
        } else if (mode == 0)//STAY
        {
            // Standing with stairway tiles in both the own cell and the one below starts mode 19.
            // Otherwise mode 20 starts once isTimeElapsed(30000) is true.
            if (hasTileAt(0, 0, Level.stairwayTile) && hasTileAt(0, 1, Level.stairwayTile)) {
                startMode(0, 0, 19, false, false);//CHECK_UP
            } else if ((mode == 0) || (mode == 20))//STAY/LOOK
            {
                if (isTimeElapsed(30000) && (mode != 20))
                    startMode(0, 0, 20, true, false);//LOOK
            } else {
                startMode(0, 0, 0, false, false);//STAY              
            }

        } else if (mode == 20)//LOOK
        {
            startMode(0, 0, 0, false, false);//STAY
        } else if (mode == 4) {
            // Mode 4 repeats while the cell ahead is solid and isTimeElapsed(1500) is still false,
            // then falls back to mode 0.
            if (isSolidAt(facing, 0, false) && !isTimeElapsed(1500))
                startMode(0, 0, 4, false, false);//CHECK_MOVE_FORWARD
            else
                startMode(0, 0, 0, false, false);//STAY
        }         
        else if (mode == 15) {
            startMode(0, 0, 0, false, false);//STAY
        } else if (mode == 12)//FALL1
        {
            // Uses the same nearest-free-offset search as the mode 12 branch of updateAirState.
            if (!airborne) {
                int i = facing * 4;
                int j = i;
                // nearest free offset over the motion's frames
                for (int k = 0; k < motions[mode].rows; k++)
                {
                    int distance;
                    if (Math.abs(distance = scanDistance(i, -k)) < Math.abs(j))
                        j = distance;
                }

                
                if ((j - facing) != 0) {
                    startMode(j - facing, -1, 13, true, false); //FALL2
                } else
                    startMode(0, 0, 14, true, false);//FALL3
            }
        } else if (mode == 13)//FALL2
        {
            if (isBlocked(0, 2)) {
                if (!airborne)
                    moveTo(getSpriteLeft(), getSpriteTop() + 1);
                startMode(0, 0, 14, true, false);//FALL3
            } else {
                // Here the free fall starts with fallStep 0, while stepInDirection's mode 13
                // branch starts it at 1.
                fallStep = 0;
                pendingDrop = 0;
                startMode(0, 0, 1, false, false);//FREE FALL
            }
        } else if (mode == 14)//FALL3
            startMode(0, 0, 0, false, false);//STAY
        else if (mode == 21)//FALL_FROM_BOX
            startMode(0, 0, 6, false, false);
        else if (mode == 8)//PULL
            startMode(0, 0, 6, false, false);
        else if (mode == 9)//PULL
        {
            // Leaving mode 9 clears the double-tap flag, so the next mode 6 move needs a fresh
            // double tap to start another mode 9.
            GameController.doubleTapped = false;
            startMode(0, 0, 6, false, false);
        } else if (mode == 6)//CHACK_MOVE_RIGHT
        {
            if ((mode == 6) || (mode == 7))
            {
                // Mode 7 starts after 30000 ms in mode 6; mode 7 returns to 6 on the next idle
                // call.
                if (isTimeElapsed(30000) && (mode != 7))
                    startMode(0, 0, 7, true, false);//CHECK_FIRST_RIGHT  

            } else {
                startMode(0, 0, 6, false, false);//CHACK_MOVE_RIGHT   
            }
        } else if (mode == 7)//CHECK_FIRST_RIGHT
        {
            startMode(0, 0, 6, false, false);//CHACK_MOVE_RIGHT              
        } else if (mode == 11)//CHECK_ALLOW_HANDLE
        {
            // When grounded, mode 11 finishes its one-column back, two-row down move here before
            // mode 0 starts.
            if (!airborne)
                moveTo(getSpriteLeft() - facing, getSpriteTop() + 2);
            startMode(0, 0, 0, false, false);//STAY
        } else if (mode == 10)//HANDLE
        {
            startMode(0, 0, 0, false, false);//STAY 
        } else if (mode == 38)
            startMode(0, 0, 29, false, false);
        else if (mode == 18)//CHECK_DOWN_OFF_LADDERS
        {
            if (!airborne)
                moveTo(getSpriteLeft(), getSpriteTop() + 2);
            startMode(0, 1, 16, true, false);
        } else if (mode == 17)
            startMode(0, 0, 0, false, false);//STAY       
        else if (mode == 16)//CHECK_DOWN
        {
            // Both warp moves require a previous mode of 19 or 16 and a pawn that is not airborne.
            // Without a warp, a stairway below leads to mode 19 and anything else to mode 0.
            if (!hasTileAt(0, -2, Level.stairwayTile) && ((prevMode == 19) || (prevMode == 16))) {
                if (!airborne)
                    moveTo(getSpriteLeft(), getSpriteTop() - 2);
                startMode(0, -1, 17, true, false);//WARP
            } else if (!hasTileAt(0, -3, Level.stairwayTile) && ((prevMode == 19) || (prevMode == 16))) {
                if (!airborne)
                    moveTo(getSpriteLeft(), getSpriteTop() - 3);
                startMode(0, -1, 17, true, false);//WARP 
            } else if (!hasTileAt(0, 1, Level.stairwayTile))
                startMode(0, 0, 0, false, false);//STAY}      
            else
                startMode(0, 0, 19, false, false);//CHECK_UP            
        } else if (mode == 19)//CHECK_UP
        {
        } else if (mode == 30)
        {

            // Reaching blocked ground ends mode 30 with mode 15 and sound 3.
            if (!isBlocked(0, 1))
                startMode(0, 1, 30, false, false);//STRONG_FREEZE
            else {
                startMode(0, 0, 15, true, false);//YUMP
                GameController.sound.playSound(3);
            }
        } else if (mode == 26)//UPGRADE_TO_HANDLE_HIGH
        {
            if (!airborne)
                moveTo(getSpriteLeft() + facing, getSpriteTop() - 4);
            startMode(0, 0, 29, false, false);
        } else if (mode == 29)
        {
        } else if (mode == 28)//UPGRADE_LOAD_FROM_CROSSBAR_REST
            startMode(0, 0, 0, false, false);//STAY    
        else if (mode == 27)
        {
            // Without ground below, the fall starts at fallStep 1, so updateFall first uses
            // frameSpeeds[1].
            if (isBlocked(0, 1))
                startMode(0, 0, 4, false, false);
            else {
                fallStep = 1;
                startMode(0, 0, 1, false, true); //FREE FALL
            }
        } else if (mode == 23) {
        } else if (mode == 24)//UPGRADE_TO_CROSSBAR
        {
            startMode(0, 0, 23, false, false);//STAY_CROSSBAR 
        } else if (mode == 22) {
            startMode(0, 0, 23, false, false);//STAY_CROSSBAR
        } else if (mode == 25)//UPGRADE_TO_STAY
        {
            startMode(0, 0, 0, false, false);//STAY
        } else if (mode == 5) //CHECK_MOVE_BOX_FORWARD
        {
            startMode(0, 0, 4, false, false);//CHECK_MOVE_FORWARD
        } else if (mode == 43) {
            startMode(0, 0, 6, false, false);//CHACK_MOVE_RIGHT
        } else if ((mode == 31) || (mode == 44)) {
            // fireReady picks between "stay_fire" and "stay_weapon". A grounded pawn re-arms the
            // flag for the next call.
            if (fireReady)
                playMode(0, 0, "stay_fire" + weaponIndex, true, false);
            else {
                if (!airborne)
                    fireReady = true;
                
                playMode(0, 0, "stay_weapon" + weaponIndex, false, false);
            }
        } else if (mode == 39) {
            playMode(0, 0, "sit_fire", true, false);
        } else if ((mode == 32) || (mode == 45)) {
            // Modes 33, 47, 41, 19, 29, 23 and 36 are left unchanged by an idle update.
            playMode(0, 0, "stay_weapon" + weaponIndex, false, false);
        } else if (mode == 40) {
            playMode(0, 0, "sit_weapon", false, false);
        } else if (mode == 42) {
            startMode(0, 0, 6, false, false);//CHACK_MOVE_RIGHT
        } else if ((mode == 33) || (mode == 47) || (mode == 41)) {
        } else if (mode == 35) { //CHUCK_DRAW_WEAPON
            startMode(0, 0, 36, false, false);//CHACK_HOLD_WEAPON
        } else if (mode == 36) {
        } else {
            startMode(0, 0, 0, false, false);//STAY
        }

        return true;
    }

    /**
     * Moves the pawn down during a fall. fallStep indexes frameSpeeds to set the step speed, and
     * pendingDrop is an extra offset that is tried first.
     */
    public final void updateFall() {


        // Modes 12, 13, 14, 27 and 29 only reset fallStep; their own handlers move the pawn.
        if (mode == 12)//FALL1  
            fallStep = 0;
        else if (mode == 13)//FALL2
            fallStep = 0;
        else if (mode == 14)//FALL3
            fallStep = 0;
        else if (mode == 27)
            fallStep = 0;
        else if (mode == 29)
            fallStep = 0;
        else
        {
            // Ledge grab in mode 1. The cell ahead must be free at row -3 and solid at row -2, and
            // the own cells at rows -3, -2 and 0 must not be solid. The pawn then moves one column
            // forward and three rows up, mode 29 starts, and the fall ends.
            if (mode == 1 && !isSolidAt(facing, -3, true) && isSolidAt(facing, -2, true) && !isSolidAt(0, -3, true) &&
                    !isSolidAt(0, -2, true) && !isSolidAt(0, 0, true)) {

                moveTo(getSpriteLeft() + facing, getSpriteTop() - 3);
                startMode(0, 0, 29, false, true);
                fallStep = 0;
                return;
            }
            // k takes the free-cell count with pendingDrop applied and j the count without it,
            // each minus 1. Example: with counts 2 and 4, k = 1 and j = 3, so k becomes 3 and
            // pendingDrop is dropped.
            int n = fallStep + 1;
            int k = countFreeCells(n, pendingDrop) - 1;
            int j = countFreeCells(n, 0) - 1;

            if (j > k) {
                k = j;
                pendingDrop = 0;
            }
            if (k != 0) {

                boolean b = false;
                if ((mode == 13) || (mode == 9))//FALL2, PULL
                    b = true;
                int i;
                // A dead pawn falls using motion 36 instead of motion 1.
                if (health.isDead())
                    i = 36;
                else
                    i = 1;

                // Speed grows with fallStep, which only increases while it is below the last index
                // of frameSpeeds. With four entries, fallStep goes 0, 1, 2, 3 and then stays at 3.
                motions[i].step = frameSpeeds[fallStep];

                // pendingDrop is passed as the horizontal offset and k as the vertical one.
                // fallStep advances and pendingDrop clears only when startMode reports success.
                if (startMode(pendingDrop, k, i, true, b)) { //FREE FALL
                    if ((fallStep + 1) < frameSpeeds.length) {
                        ++fallStep;
                    }
                    pendingDrop = 0;

                    // A fall that ends on a stairway tile switches to mode 19.
                    if (hasTileAt(0, 0, Level.stairwayTile))
                        startMode(0, 0, 19, false, true);//CHECK_UP
                }
            } else {
                // With no room left to fall in mode 1 the pawn lands. A fall that reached the top
                // speed index plays "stand_up" with sound 3; a shorter one plays "jump_3". A
                // stairway cell overrides both.
                if (mode == 1) //FREE FALL
                {
                    if (fallStep >= (frameSpeeds.length - 1)) {
                        if (hasTileAt(0, 0, Level.stairwayTile))
                            startMode(0, 0, 19, false, true);//CHECK_UP
                        else {
                            playModeStep(0, 0, "stand_up", true, true, 0);
                            GameController.sound.playSound(3);
                        }
                    } else {
                        
                        if (hasTileAt(0, 0, Level.stairwayTile))
                            startMode(0, 0, 19, false, true);//CHECK_UP 
                        else
                            playModeStep(0, 0, "jump_3", true, true, 0);
                    }
                    // Reset only in mode 1. Other modes keep their fallStep when k is 0.
                    fallStep = 0;
                }
            }

        }
    }

    /**
     * moveRight and moveLeft pass +1 and -1. stepInDirection compares x with facing and also uses
     * it as a column offset, with x * 3 meaning three columns in that direction.
     */
    public final boolean moveRight() {
        return stepInDirection(1);
    }

    public final boolean moveLeft() {
        return stepInDirection(-1);
    }

    /**
     * No branch returns early, so every call reaches the pendingDrop reset at the end.
     */
    public final boolean stepInDirection(int x) {
        int j;
        int k;
        int i;

        if ((mode == 0) || (mode == 37) || (mode == 20))//STAY, STAND_FROM_BOX
        {
            // Pressing against facing calls startMode with x and mode 0 and resets the move timer.
            // The pawn does not walk on that call.
            if (x != facing) {
                startMode(x, 0, 0, false, false); //STAY}
                resetMoveTimer();
            } else if (!isBlocked(x, 0)) {
                // Walking waits until isTimeElapsed(300); until then mode 0 is restarted.
                if (isTimeElapsed(300))
                    startMode(x, 0, 2, true, false);//MOVE_WALK
                else
                    startMode(0, 0, 0, false, false);//STAY}
            } else
                startMode(0, 0, 4, false, false);//CHECK_MOVE_FORWARD           
        } else if (mode == 31) {
            playMode(0, 0, "stay_fire_off" + weaponIndex, true, false);
        } else if (mode == 44) {
            playMode(0, 0, "stay_fire_off" + weaponIndex, true, false);
        } else if ((mode == 33) || (mode == 47)) {
            // In modes 33 and 47, a reverse press plays "stay_weapon" with x and resets the timer.
            // A press the same way waits 300 ms before "stay_fire_off".
            if (x != facing) {
                playMode(x, 0, "stay_weapon" + weaponIndex, false, false);
                resetMoveTimer();
            } else if (isTimeElapsed(300))
                playMode(x, 0, "stay_fire_off" + weaponIndex, true, false);
        } else if (mode == 41) {
            if (x != facing) {
                playMode(x, 0, "sit_weapon", false, false);
                resetMoveTimer();
            } else if (isTimeElapsed(300))
                playMode(x, 0, "sit_fire_off", true, false);
        } else if ((mode == 32) || (mode == 45)) {
            playMode(0, 0, "stay_fire_off" + weaponIndex, true, false);
        } else if ((mode == 34) || (mode == 46)) {
            // Modes 34 and 46 walk when the next cell is free, otherwise stand.
            if (!isBlocked(x, 0))
                startMode(x, 0, 2, true, false);//MOVE_WALK
            else
                startMode(0, 0, 0, false, false); //STAY}
        } else if (mode == 42) {
            // Mode 42 starts mode 8 toward x when the next cell is free, otherwise returns to mode
            // 6.
            if (!isBlocked(x, 0))
                startMode(x, 0, 8, true, false);//PULL
            else
                startMode(0, 0, 6, false, false);//CHACK_MOVE_RIGHT  
        } else if (mode == 4)//CHECK_MOVE_FORWARD     
        {
            // After a turn, the checks below still run in the same call.
            if (x != facing) {
                startMode(x, 0, 0, false, false);//STAY
                resetMoveTimer();
            }
            // Walking needs isBlocked to report false for the next cell and no box tile there.
            // It starts only after isTimeElapsed(300); until then the mode is left unchanged.
            if (!isBlocked(x, 0) && !hasTileAt(x, 0, Level.boxTile)) {
                if (isTimeElapsed(300))
                    startMode(x, 0, 2, false, false);//MOVE_WALK  
            } else if (isTimeElapsed(200) && hasTileAt(x, 0, Level.boxTile) && !isSolidAt(x * 3, 0, false) && !isSolidAt(x * 3, -1, false) &&
                    !isSolidAt(x, -2, false) && !GameWorld.isOccupied(getSpriteLeft() + (x * 3), getSpriteTop()))
            {
                Actor tobj;
                // The box moves only if it is not already in mode 3. A missing object only prints
                // an error and leaves both modes unchanged.
                if ((tobj = GameWorld.findObject(getSpriteLeft() + x, getSpriteTop())) != null) {
                    if (tobj.mode != 3) {
                        tobj.startMode(x, 0, 2, true, false);
                        startMode(x, 0, 5, true, false);
                    }
                } else
                    System.out.println("ERR: CLifeObject.GetObject = null");
            } else {
                // When neither walking nor pushing applies, the pawn faces x and stays in mode 4.
                facing = x;
                startMode(0, 0, 4, false, false);//CHECK_MOVE_FORWARD
            }

        } else if (mode == 5)//CHECK_MOVE_BOX_FORWARDS     
        {
            // Continuing a push also needs solid ground under the next cell at row 1. The player
            // enters mode 5 only if the box's startMode succeeds.
            if (x == facing) {
                if (hasTileAt(x, 0, Level.boxTile) && !isSolidAt(x * 3, 0, false) && !isSolidAt(x * 3, -1, false) &&
                        !isSolidAt(x, -2, false) && isSolidAt(x, 1, true) && !GameWorld.isOccupied(getSpriteLeft() + (x * 3), getSpriteTop()))
                {
                    Actor tobj;
                    if ((tobj = GameWorld.findObject(getSpriteLeft() + x, getSpriteTop())) != null) {
                        if (tobj.mode != 3) {
                            if (tobj.startMode(x, 0, 2, true, false))//MOVE_WALK
                                startMode(x, 0, 5, true, true); //MOVE_BOX_FORWARDS
                        }
                    } else
                        System.out.println("ERR: CLifeObject.GetObject = null");
                } else {
                    // With no ground under the next cell, mode 4 restarts with its last argument
                    // true. With a solid cell three columns ahead it restarts with false. If
                    // neither holds, the mode stays as it is.
                    facing = x;
                    if (!isSolidAt(x, 1, true))
                        startMode(0, 0, 4, false, true);//CHECK_MOVE_FORWARD
                    else if (isSolidAt(x * 3, 0, false))
                        startMode(0, 0, 4, false, false);//CHECK_MOVE_FORWARD
                }
            } else {
                startMode(0, 0, 4, false, false);//CHECK_MOVE_FORWARD 
            }
        } else if (mode == 43)//CHECK_MOVE_BOX_BACK
        {
            // Mirrors the mode 5 branch for mode 43, returning to mode 6 instead of mode 4.
            if (x == facing) {
                if (hasTileAt(x, 0, Level.boxTile) && !isSolidAt(x * 3, 0, false) && !isSolidAt(x * 3, -1, false) &&
                        !isSolidAt(x, -2, false) && isSolidAt(x, 1, true) && !GameWorld.isOccupied(getSpriteLeft() + (x * 3), getSpriteTop()))
                {
                    Actor tobj;
                    if ((tobj = GameWorld.findObject(getSpriteLeft() + x, getSpriteTop())) != null) {
                        if (tobj.mode != 3) {
                            if (tobj.startMode(x, 0, 2, true, false))//MOVE_WALK
                                startMode(x, 0, 43, true, true);
                        }
                    } else
                        System.out.println("ERR: CLifeObject.GetObject = null");
                } else {
                    facing = x;
                    if (!isSolidAt(x, 1, true))
                        startMode(0, 0, 6, false, true);//CHACK_MOVE_RIGHT
                    else if (isSolidAt(x * 3, 0, false))
                        startMode(0, 0, 6, false, false);//CHACK_MOVE_RIGHT
                }
            } else {
                startMode(0, 0, 6, false, false);//CHACK_MOVE_RIGHT 
            }
        } else if (mode == 2) {
            // After isTimeElapsed(1000) in mode 2, a free path switches to mode 3; before that,
            // walking continues.
            if (isTimeElapsed(1000))
            {
                if (!isBlocked(x, 0))
                    startMode(x, 0, 3, true, false);//MOVE_RUN;  
                else
                    startMode(0, 0, 4, false, false);//CHECK_MOVE_FORWARD  
            } else {
                if (!isBlocked(x, 0))
                    startMode(x, 0, 2, true, false);//MOVE_WALK;
                else
                    startMode(0, 0, 4, false, false);//CHECK_MOVE_FORWARD 
            } 
        } else if (mode == 21)//FALL_FROM_BOX
        {
            startMode(0, 0, 6, false, false);
        } else if (mode == 3)//MOVE_RUN
        {
            if (!isBlocked(x, 0))
                startMode(x, 0, 3, true, false);//MOVE_RUN
            else
                startMode(0, 0, 4, false, false);//CHECK_MOVE_FORWARD  
        } else if (mode == 6)//CHACK_MOVE_RIGHT
        {
            // Reversing restarts mode 6 with x and resets the timer.
            if (x != facing) {
                startMode(x, 0, 6, false, false);
                resetMoveTimer();
            } else if (!isBlocked(x, 0))
            {
                if (GameController.doubleTapped && (x == facing)) {

                    // Double tap: j is the scanDistance three columns ahead minus x. For example,
                    // with x = 1 a scan of 3 gives j = 2 and mode 9 starts with that offset. The
                    // flag stays set if startMode fails, so the next call tries again.
                    if ((j = scanDistance(x * 3, 0) - (x * 1)) != 0) {
                        if (startMode(j, 0, 9, true, false)) { //PULL
                            GameController.doubleTapped = false;
                        }
                    } else
                        GameController.doubleTapped = false;


                } else {
                    // A single press clears any stale double tap and starts mode 8 only after
                    // isTimeElapsed(300).
                    GameController.doubleTapped = false;
                    if (isTimeElapsed(300))
                        startMode(x, 0, 8, true, false);//PULL
                    else
                        startMode(0, 0, 6, false, false);//CHACK_MOVE_RIGHT              
                }
            } else if (isTimeElapsed(200) && hasTileAt(x, 0, Level.boxTile) && !isSolidAt(x * 3, 0, false) && !isSolidAt(x * 3, -1, false) &&
                    !isSolidAt(x, -2, false) && !GameWorld.isOccupied(getSpriteLeft() + (x * 3), getSpriteTop()))
            {
                Actor tobj;
                if ((tobj = GameWorld.findObject(getSpriteLeft() + x, getSpriteTop())) != null) {
                    if (tobj.mode != 3)
                    {
                        tobj.startMode(x, 0, 2, true, false);
                        startMode(x, 0, 43, true, false);//MOVE_BOX_BACK
                    }
                } else
                    System.out.println("ERR: CLifeObject.GetObject = null");
            } else {
                facing = x;
                startMode(0, 0, 6, false, false);//CHACK_MOVE_RIGHT              
            }
        } else if (mode == 9)//PULL
        {

            GameController.doubleTapped = false;
            startMode(0, 0, 6, false, false);
        } else if (mode == 8)//PULL
        {
            if (!isBlocked(x, 0)) {
                // Uses the same double-tap offset rule as mode 6. Without a double tap, mode 8
                // simply repeats toward x.
                if (GameController.doubleTapped) {


                    if ((j = scanDistance(x * 3, 0) - (x * 1)) != 0) {
                        if (startMode(j, 0, 9, true, false)) { //PULL
                            GameController.doubleTapped = false;
                        }
                    } else
                        GameController.doubleTapped = false;



                } else
                    startMode(x, 0, 8, true, false);//PULL
            } else
                startMode(0, 0, 6, false, false);//CHACK_MOVE_RIGHT
        } else if (mode == 21)//FALL_FROM_BOX
        {
            if (!isBlocked(x, 0))
                startMode(x, 0, 8, true, false);//PULL
        } else if (mode == 15)//YUMP
        {
            if (!isBlocked(x, 0))
                startMode(x, 0, 2, true, false);//MOVE_WALKS;   
            else {
                startMode(0, 0, 0, false, false);//STAY
            }
        } else if (mode == 12)//FALL1
        {
            if (!airborne) {
                // Same nearest-free-offset search as in updateAirState and updateIdleState.
                i = facing * 4;
                j = i;
                // nearest free offset over the motion's frames
                for (k = 0; k < motions[mode].rows; k++)
                {
                    int distance;
                    if (Math.abs(distance = scanDistance(i, -k)) < Math.abs(j))
                        j = distance;
                }
                if ((j - facing) != 0) {
                    startMode(j - facing, -1, 13, true, false); //FALL2
                } else
                    startMode(0, 0, 14, true, false);//FALL3
            }
        } else if (mode == 13)//FALL2
        {
            if (isBlocked(0, 2)) {
                if (!airborne)
                    moveTo(getSpriteLeft(), getSpriteTop() + 1);
                startMode(0, 0, 14, true, false);//FALL3
            } else {
                // Starting the free fall here uses fallStep 1, so updateFall starts from
                // frameSpeeds[1].
                fallStep = 1;
                pendingDrop = 0;
                startMode(0, 0, 1, false, false);//FREE FALL
            }
        } else if (mode == 14)//FALL3
        {
            startMode(0, 0, 0, false, false);//STAY
        } else if (mode == 23)//STAY_CROSSBAR
        {

            // Mode 23 turns on a reverse press. It starts mode 22 only when a crossbar tile lies
            // four rows up in the next column and isTimeElapsed(300) is true.
            if (x != facing) {
                startMode(x, 0, 23, false, false);
                resetMoveTimer();
            } else if (hasTileAt(x, -4, Level.crossbarTile) && isTimeElapsed(300))
                startMode(x, 0, 22, true, false);//MOVE_CROSSBAR            
        } else if (mode == 22)//MOVE_CROSSBAR
        {
            // Mode 22 continues while the next column has a crossbar four rows up; at the end mode
            // 23 starts.
            if (hasTileAt(x, -4, Level.crossbarTile))
                startMode(x, 0, 22, true, false);//MOVE_CROSSBAR
            else {
                startMode(0, 0, 23, false, false);//STAY_CROSSBAR
            }
        } else if (mode == 26)//UPGRADE_TO_HANDLE_HIGH
        {
            // Here mode 26 moves straight to mode 28, while the other handlers send it through
            // mode 29 first.
            if (!airborne)
                moveTo(getSpriteLeft() + facing, getSpriteTop() - 4);
            startMode(0, 0, 28, true, false);//UPGRADE_LOAD_FROM_CROSSBAR_REST
        } else if (mode == 29)
        {
        } else if (mode == 28)//UPGRADE_LOAD_FROM_CROSSBAR_REST
        {
            if (!isBlocked(x, 0))
                startMode(x, 0, 2, true, false);//MOVE_WALKS;
            else
                startMode(0, 0, 4, false, false);//CHECK_MOVE_FORWARD 
        } else if (mode == 27)
        {
            startMode(0, 0, 4, false, false);
        } else if (mode == 24)//UPGRADE_TO_CROSSBAR
        {
            startMode(0, 0, 23, false, false);//STAY_CROSSBAR 
        } else if (mode == 25)//UPGRADE_TO_STAY
        {
            startMode(0, 0, 0, false, false);//STAY
        } else if (mode == 11)//CHECK_ALLOW_HANDLE
        {
            // The one-column back, two-row down move of mode 11 applies only when grounded. It
            // runs before the free-cell test, so that test uses the new position.
            if (!airborne)
                moveTo(getSpriteLeft() - facing, getSpriteTop() + 2);
            if (!isBlocked(x, 0))
                startMode(x, 0, 2, true, false);//MOVE_WALKS;
            else
                startMode(0, 0, 4, false, false);//CHECK_MOVE_FORWARD    
        } else if (mode == 10)//HANDLE
        {
            if (!isBlocked(x, 0))
                startMode(x, 0, 2, true, false);//MOVE_WALKS;   
            else {
                startMode(0, 0, 0, false, false);//STAY
            }
        } else if (mode == 19)//CHECK_UP
        {
            // With free space below, facing becomes x and mode 30 starts one row down; with ground
            // below, mode 15 starts.
            if (!isBlocked(0, 1)) {
                facing = x;

                startMode(0, 1, 30, false, false);//STRONG_FREEZE             
            } else {
                startMode(0, 0, 15, true, false);//YUMP
            }
        } else if (mode == 16) {
            // Same climb-out and warp rules as the mode 16 branch of updateIdleState.
            if (!hasTileAt(0, -2, Level.stairwayTile) && ((prevMode == 19) || (prevMode == 16))) {
                if (!airborne)
                    moveTo(getSpriteLeft(), getSpriteTop() - 2);
                startMode(0, -1, 17, true, false);//WARP
            } else if (!hasTileAt(0, -3, Level.stairwayTile) && ((prevMode == 19) || (prevMode == 16))) {
                if (!airborne)
                    moveTo(getSpriteLeft(), getSpriteTop() - 3);
                startMode(0, -1, 17, true, false);//WARP
            } else if (!hasTileAt(0, 1, Level.stairwayTile))
                startMode(0, 0, 0, false, false);//STAY
            else
                startMode(0, 0, 19, false, false);//CHECK_UP
        } else if (mode == 30)//STRONG_FREEZE
        {
            // Mode 30 keeps descending one row per call while the cell below is free, and takes on
            // the pressed direction.
            if (!isBlocked(0, 1)) {
                facing = x;
                startMode(0, 1, 30, false, false);
            } else {
                startMode(0, 0, 15, true, false);//YUMP
            }
        } else if (mode == 18)//CHECK_DOWN_OFF_LADDERS
        {
            if (!airborne)
                moveTo(getSpriteLeft(), getSpriteTop() + 2);
            startMode(0, 1, 16, true, false);
        } else if (mode == 17) {
            startMode(0, 0, 0, false, false);//STAY           
        } else if ((mode == 39) || (mode == 40)) {
            playMode(0, 0, "sit_fire_off", true, false);
        } else if (mode == 35) //CHUCK_DRAW_WEAPON
        {
            startMode(0, 0, 36, false, false);//CHACK_HOLD_WEAPON
        } else if (mode == 36) {
        }
        // Cleared after every branch, so the next updateFall starts with no horizontal offset from
        // movement.
        pendingDrop = 0;

        return true;
    }

    /**
     * True only when both axes are within 2 cells of the level exit. Example: sprite left 10 with
     * exitX 12 gives a difference of 2 and counts; exitX 13 gives 3 and does not.
     */
    public final boolean isNearTarget() {
        if ((Math.abs(getSpriteLeft() - Level.exitX) < 3) && (Math.abs(getSpriteTop() - Level.exitY) < 3))
            return true;
        else
            return false;
    }
}
