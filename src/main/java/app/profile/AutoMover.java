/*
 * Picks which of the TourPlayer's pieces to select by scanning the shared screen.seeds array in
 * index order and testing each piece against a rule built from SeedWidget checks. Each
 * package-visible entry point either selects exactly one piece and returns true, or returns false.
 * A caller can therefore chain them with || until one succeeds. Most rules look at the player's
 * own pieces. findUnitAt and hasSeveralPendingOpponents look at opposing ones. The values array is
 * scratch state that collectCandidates fills and that smallestCandidate and tryMatchCandidate
 * read.
 */
package app.profile;

import com.badlogic.gdx.utils.Array;

import app.game.GameScreen;
import app.ludo.SeedWidget;
import app.ludo.ZonePanel;

/**
 * Chooses a piece for the computer-controlled TourPlayer. Each try/move method selects the first
 * match in board order through setSelectedPiece and returns true. Otherwise it returns false and
 * leaves the selection unchanged. Call attach first, because player and screen start null.
 */
class AutoMover {
    private TourPlayer player;
    private GameScreen screen;
    /**
     * Scratch list of piece offsets that collectCandidates rebuilds. It is cleared at the start of
     * each collection, so it never mixes offsets from two rolls.
     */
    private Array<Integer> values = new Array();

    /**
     * A side is counted only when its panel exists and has no playable match; otherwise its count
     * is 0. Only a strictly larger count wins. For example, primary 3 against secondary 1 selects
     * primary.findPlaceable(), while a tie such as 2 and 2, or 0 and 0, selects nothing and
     * returns false.
     */
    private boolean preferLargerSide() {
        if (!this.hasSeveralPendingOpponents()) {
            return false;
        } else {
            ZonePanel primary = this.player.getPrimaryLink();
            ZonePanel secondary = this.player.getSecondaryLink();
            int primaryCount = primary != null && !primary.hasPlayableMatch() ? primary.countPlaceable() : 0;
            int secondaryCount = secondary != null && !secondary.hasPlayableMatch() ? secondary.countPlaceable() : 0;
            if (primaryCount > secondaryCount) {
                if (primary != null) {
                    this.player.setSelectedPiece(primary.findPlaceable());
                    return true;
                }
            } else if (secondaryCount > primaryCount && secondary != null) {
                this.player.setSelectedPiece(secondary.findPlaceable());
                return true;
            }

            return false;
        }
    }

    /**
     * Selects the first own piece that isNearEnd for the roll and cannot canSkipTo it. A zero roll
     * returns false without scanning.
     */
    private boolean moveToFreeSlot(int roll) {
        if (roll == 0) {
            return false;
        } else {
            for(int index = 0; index < this.screen.seeds.size; ++index) {
                SeedWidget piece = this.screen.seeds.get(index);
                if (piece.isOwnedBy(this.player) && piece.isNearEnd(roll) && !piece.canSkipTo(roll)) {
                    this.player.setSelectedPiece(piece);
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Java binds && before ||, so this is true in three cases. The first is an active board where
     * the piece can use the bonus power. The second is an inactive board where another piece
     * exists for the bonus. The third is a zero bonus with the shown dice below double six, whether or not the board
     * is active.
     */
    private boolean canPlaceUnit(SeedWidget piece, int bonus) {
        if (this.player.dice.busy && piece.canUsePower(bonus)) {
            return true;
        } else {
            return !this.player.dice.busy && this.player.hasOtherPiece(piece, bonus) || bonus == 0 && this.player.isBelowDoubleSix();
        }
    }

    /**
     * Returns the first track from 0 to 7 that the piece matches on the panel. It also returns 0
     * when no track matches, so a match on track 0 and no match give the same result.
     */
    private int findPlacementIndex(ZonePanel panel, SeedWidget piece) {
        for(int track = 0; track < 8; ++track) {
            if (piece.matchesTrack(panel, track)) {
                return track;
            }
        }

        return 0;
    }

    /**
     * The steps value is used both as the move distance and as the exclusive upper track bound.
     * For example, steps 3 tests tracks 0, 1 and 2 with canMoveOn(3). Zero is handled separately
     * so that track 0 is still tested instead of the loop running zero times.
     */
    private boolean hasConflict(ZonePanel panel, int steps) {
        if (steps == 0) {
            return this.hasUnitMatching(panel, steps, 0);
        } else {
            for(int track = 0; track < steps; ++track) {
                if (this.hasUnitMatching(panel, steps, track)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Stops at the first own piece that canMoveOn the roll and matches the panel on the given
     * track.
     */
    private boolean hasUnitMatching(ZonePanel panel, int roll, int track) {
        int count = this.screen.seeds.size;

        for(int index = 0; index < count; ++index) {
            SeedWidget piece = this.screen.seeds.get(index);
            if (piece.isOwnedBy(this.player) && piece.canMoveOn(roll) && piece.matchesTrack(panel, track)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sorts values ascending in place and returns the first element. values must hold at least one
     * entry, because get(0) on an empty libGDX Array throws.
     */
    private int smallestCandidate() {
        this.values.sort();
        return this.values.get(0).intValue();
    }

    /**
     * Tries rolls 0 to 7 in order and returns the opposing piece from the first roll that yields
     * one, or null. On a hit, findUnitAt is called a second time to produce the returned value.
     */
    private SeedWidget findUnitFor(ZonePanel panel) {
        for(int roll = 0; roll < 8; ++roll) {
            if (this.findUnitAt(panel, roll) != null) {
                return this.findUnitAt(panel, roll);
            }
        }

        return null;
    }

    /**
     * Unlike hasUnitMatching, this looks for pieces the player does not own, and the same roll
     * value serves as both the canMoveOn distance and the track index.
     */
    private SeedWidget findUnitAt(ZonePanel panel, int roll) {
        int count = this.screen.seeds.size;

        for(int index = 0; index < count; ++index) {
            SeedWidget piece = this.screen.seeds.get(index);
            if (!piece.isOwnedBy(this.player) && piece.canMoveOn(roll) && piece.matchesTrack(panel, roll)) {
                return piece;
            }
        }

        return null;
    }

    /**
     * Acts only above normal difficulty (neither isEasy nor isNormal), with a nonzero roll, and
     * while screen.settings.noCapture is false. It then selects the first own piece that canMoveOn
     * the roll, isOnOwnEntry, cannot canSkipTo the roll and cannot canMoveAny.
     */
    private boolean moveIdleUnit(int roll) {
        if (roll != 0 && !this.player.isEasy() && !this.player.isNormal() && !this.screen.settings.noCapture) {
            for(int index = 0; index < this.screen.seeds.size; ++index) {
                SeedWidget piece = this.screen.seeds.get(index);
                if (piece.isOwnedBy(this.player) && piece.canMoveOn(roll) && piece.isOnOwnEntry() && !piece.canSkipTo(roll) && !piece.canMoveAny()) {
                    this.player.setSelectedPiece(piece);
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    // True when more than one opposing piece is pending.
    private boolean hasSeveralPendingOpponents() {
        boolean ready = false;
        int pending = 0;

        for(int index = 0; index < this.screen.seeds.size; ++index) {
            SeedWidget piece = this.screen.seeds.get(index);
            if (!piece.isOwnedBy(this.player) && piece.isPending()) {
                ++pending;
            }
        }

        if (pending > 1) {
            ready = true;
        }

        return ready;
    }

    /**
     * Adds the offset of every own piece that passes all eight checks, in board order. The
     * returned flag is true exactly when at least one offset was added.
     */
    private boolean collectCandidates(int roll) {
        this.values.clear();
        boolean found = false;

        for(int index = 0; index < this.screen.seeds.size; ++index) {
            SeedWidget piece = this.screen.seeds.get(index);
            if (piece.isOwnedBy(this.player) && piece.canMoveOn(roll) && !piece.isInScoringRange(roll) && !piece.canChain(roll) && piece.hasAnyMove() && piece.isInsideRange(roll) && !piece.canSkipTo(roll) && !piece.hasOtherBlocking(roll)) {
                this.values.add(piece.offset);
                found = true;
            }
        }

        return found;
    }

    private boolean tryMoveReady(int roll) {
        if (roll == 0) {
            return false;
        } else {
            for(int index = 0; index < this.screen.seeds.size; ++index) {
                SeedWidget piece = this.screen.seeds.get(index);
                if (piece.isOwnedBy(this.player) && piece.canMoveForward(roll) && !piece.isInScoringRange(roll) && !piece.canSkipTo(roll) && !piece.canMoveAny() && !piece.canPlayAny() && !piece.canChain(roll) && !piece.isInWindow()) {
                    this.player.setSelectedPiece(piece);
                    return true;
                }
            }

            return false;
        }
    }

    private boolean tryMoveOne(int roll) {
        if (roll == 0) {
            return false;
        } else {
            for(int index = 0; index < this.screen.seeds.size; ++index) {
                SeedWidget piece = this.screen.seeds.get(index);
                if (piece.isOwnedBy(this.player) && piece.canMoveForward(roll) && !piece.canSkipTo(roll) && !piece.isInScoringRange(roll) && !piece.canMoveAny() && !piece.canPlayAny()) {
                    this.player.setSelectedPiece(piece);
                    return true;
                }
            }

            return false;
        }
    }

    private boolean tryMoveTwo(int roll) {
        if (roll == 0) {
            return false;
        } else {
            for(int index = 0; index < this.screen.seeds.size; ++index) {
                SeedWidget piece = this.screen.seeds.get(index);
                if (piece.isOwnedBy(this.player) && piece.canMoveForward(roll) && !piece.canSkipTo(roll) && !piece.canMoveAny() && !piece.isInWindow() && !piece.isInScoringRange(roll)) {
                    this.player.setSelectedPiece(piece);
                    return true;
                }
            }

            return false;
        }
    }

    private boolean tryMoveThree(int roll) {
        if (roll == 0) {
            return false;
        } else {
            for(int index = 0; index < this.screen.seeds.size; ++index) {
                SeedWidget piece = this.screen.seeds.get(index);
                if (piece.isOwnedBy(this.player) && piece.canMoveForward(roll) && !piece.canSkipTo(roll) && !piece.canMoveAny() && !piece.isInScoringRange(roll)) {
                    this.player.setSelectedPiece(piece);
                    return true;
                }
            }

            return false;
        }
    }

    private boolean tryMoveFour(int roll) {
        if (roll == 0) {
            return false;
        } else {
            for(int index = 0; index < this.screen.seeds.size; ++index) {
                SeedWidget piece = this.screen.seeds.get(index);
                if (piece.isOwnedBy(this.player) && piece.canMoveForward(roll) && !piece.canMoveAny() && !piece.canSkipTo(roll)) {
                    this.player.setSelectedPiece(piece);
                    return true;
                }
            }

            return false;
        }
    }

    private boolean tryMoveFive(int roll) {
        if (roll == 0) {
            return false;
        } else {
            for(int index = 0; index < this.screen.seeds.size; ++index) {
                SeedWidget piece = this.screen.seeds.get(index);
                if (piece.isOwnedBy(this.player) && piece.canMoveForward(roll) && !piece.canSkipTo(roll)) {
                    this.player.setSelectedPiece(piece);
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Runs the same kind of scan with shrinking exclusions, and || stops at the first that
     * selects. tryMoveReady applies all seven checks; tryMoveOne drops canChain and isInWindow;
     * tryMoveTwo brings back isInWindow but drops canPlayAny; tryMoveThree drops isInWindow;
     * tryMoveFour drops isInScoringRange; tryMoveFive keeps only canMoveForward and canSkipTo.
     */
    private boolean tryAnyMove(int roll) {
        return roll == 0 ? false : this.tryMoveReady(roll) || this.tryMoveOne(roll) || this.tryMoveTwo(roll) || this.tryMoveThree(roll) || this.tryMoveFour(roll) || this.tryMoveFive(roll);
    }

    /**
     * moveIdleUnit gets first pick, and the tryAnyMove ladder runs only when it selects nothing.
     */
    boolean tryMove(int roll) {
        return roll == 0 ? false : this.moveIdleUnit(roll) || this.tryAnyMove(roll);
    }

    /**
     * The screen is read from the player only here, so the scans keep using that screen's seeds
     * until attach runs again.
     */
    void attach(TourPlayer player) {
        this.player = player;
        this.screen = player.screen;
    }

    /**
     * Acts only for a non-null panel with at least one placeable piece that player.canLink
     * rejects. preferLargerSide gets first chance. Failing that, the first opposing piece found on
     * the panel supplies a track index. The panel's placeable piece is selected only if no own
     * piece matches a track below that index, or track 0 when the index is 0.
     */
    boolean handleCard(ZonePanel panel) {
        if (panel != null && panel.countPlaceable() > 0 && !this.player.canLink(panel)) {
            if (this.preferLargerSide()) {
                return true;
            } else {
                SeedWidget opponent = this.findUnitFor(panel);
                if (opponent != null && !opponent.isOwnedBy(this.player)) {
                    int track = this.findPlacementIndex(panel, opponent);
                    if (!this.hasConflict(panel, track)) {
                        this.player.setSelectedPiece(panel.findPlaceable());
                        return true;
                    }
                }

                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Limited to advanced or hard play with capture allowed and the partner is not stuck. The roll must
     * be 1 to 56 inclusive.
     */
    boolean tryBuild(int roll) {
        if (this.player.isAdvancedOrHard() && !this.player.noCapture && roll != 0 && roll <= 56 && !this.player.getPartner().isStuck()) {
            for(int index = 0; index < this.screen.seeds.size; ++index) {
                SeedWidget piece = this.screen.seeds.get(index);
                if (piece.isOwnedBy(this.player) && piece.canMoveOn(roll) && !piece.canSkipTo(roll) && piece.canPlace(roll) && !piece.canMoveAny()) {
                    this.player.setSelectedPiece(piece);
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * The bonus only reaches canPlaceUnit, while the roll alone decides canMoveOn and hasBlocker.
     */
    boolean tryMoveWithBonus(int roll, int bonus) {
        if (roll == 0) {
            return false;
        } else {
            for(int index = 0; index < this.screen.seeds.size; ++index) {
                SeedWidget piece = this.screen.seeds.get(index);
                if (piece.isOwnedBy(this.player) && piece.canMoveOn(roll) && piece.hasBlocker(roll) && this.canPlaceUnit(piece, bonus)) {
                    this.player.setSelectedPiece(piece);
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Returns false unless isBonusRoll accepts the roll. It also returns false when the screen
     * allows a tour turn and countTotal is below 2. Otherwise it selects the first own piece that
     * isIdle, isLinkedMove for the roll, and has a blocker at 0 or at the bonus. It has no
     * roll-zero guard of its own.
     */
    public boolean tryPlayAction(int roll, int bonus) {
        int count = this.screen.seeds.size;
        if (!this.player.isBonusRoll(roll)) {
            return false;
        } else if (this.screen.isTourTurnAllowed() && this.player.countTotal() < 2) {
            return false;
        } else {
            for(int index = 0; index < count; ++index) {
                SeedWidget piece = this.screen.seeds.get(index);
                if (piece.isOwnedBy(this.player) && piece.isIdle() && piece.isLinkedMove(roll) && (piece.hasBlocker(0) || piece.hasBlocker(bonus))) {
                    this.player.setSelectedPiece(piece);
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Picks the smallest candidate offset, then rescans for the first own piece at that offset
     * that still passes canMoveOn, canChain and canSkipTo. For example, candidates at offsets 12,
     * 4 and 9 lead to the first piece at offset 4. values is cleared after a selection.
     */
    boolean tryMatchCandidate(int roll) {
        if (roll == 0) {
            return false;
        } else if (this.collectCandidates(roll) && this.values.size > 0) {
            int smallest = this.smallestCandidate();

            for(int index = 0; index < this.screen.seeds.size; ++index) {
                SeedWidget piece = this.screen.seeds.get(index);
                if (piece.isOwnedBy(this.player) && piece.canMoveOn(roll) && piece.offset == smallest && !piece.canChain(roll) && !piece.canSkipTo(roll)) {
                    this.player.setSelectedPiece(piece);
                    this.values.clear();
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Scans only when countActivePieces is zero. It then selects the first own piece that
     * isFinished and for which the roll isFinalStep.
     */
    boolean tryEmptyMove(int roll) {
        if (roll == 0) {
            return false;
        } else {
            if (this.player.countActivePieces() == 0) {
                int count = this.screen.seeds.size;

                for(int index = 0; index < count; ++index) {
                    SeedWidget piece = this.screen.seeds.get(index);
                    if (piece.isOwnedBy(this.player) && piece.isFinished() && piece.isFinalStep(roll)) {
                        this.player.setSelectedPiece(piece);
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Returns false outright when the partner isStuck. Otherwise moveToFreeSlot has first pick,
     * and moveIdleUnit runs only if it selects nothing.
     */
    boolean tryFallback(int roll) {
        return roll == 0 ? false : this.player.getPartner().isStuck() ? false : this.moveToFreeSlot(roll) || this.moveIdleUnit(roll);
    }
}
