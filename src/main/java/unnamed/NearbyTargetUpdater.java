/*
 * Runs each time it is executed to pick targets near the player, doing nothing while travelling.
 * Among the users in UserManager, the last one within a squared distance under 1000 becomes the
 * owner's focus target, with its rank, position and name copied to the owner. On level 501 the
 * nearest farm animal within a squared distance of 3000 becomes FarmManager's selected item, but
 * only while FarmMenu is idle. The fields are per-run scratch values.
 */
package unnamed;

final class NearbyTargetUpdater implements Action {
    private int nearbyCount;
    private Avatar candidate;
    private int nearestDistSq;
    private int distSq;
    private int dx;
    private int dy;
    private final GameScreen2 owner;

    NearbyTargetUpdater(GameScreen2 owner) {
        this.owner = owner;
    }

    public final void execute() {
        if (GameScreen2.isTravelling) {
            return;
        }
        this.nearbyCount = UserManager.getInstance().getCount();
        // Focus is cleared at the start of each run, so a user who moves out of range loses focus
        // on the next run.
        this.nearestDistSq = 0;
        owner.hasFocusTarget = false;
        owner.focusUserId = -1;
        if (this.nearbyCount > 0) {
            for (int i = 0; i < this.nearbyCount; ++i) {
                this.candidate = UserManager.getInstance().getUser(i);
                if (this.candidate != null) {
                    this.dx = GameScreen2.player.getX() - this.candidate.getX();
                    this.dy = GameScreen2.player.getY() - this.candidate.getY();
                    this.distSq = this.dx * this.dx + this.dy * this.dy;
                    // The last index in range wins, not the nearest. For example, user 0 at 400
                    // and user 3 at 900 both qualify, and focus goes to index 3. The radius is
                    // about 31 units.
                    if (this.distSq < 1000) {
                        owner.focusIndex = i;
                        owner.hasFocusTarget = true;
                    }
                }
            }
            if (owner.hasFocusTarget) {
                // The user is fetched again at the chosen index, and nothing is copied if that
                // slot is now null.
                if (!UserManager.getInstance().isEmpty()) {
                    this.candidate = UserManager.getInstance().getUser(owner.focusIndex);
                    if (this.candidate != null) {
                        owner.hasFocusTarget = true;
                        owner.focusUserId = this.candidate.rank;
                        owner.focusX = this.candidate.getX();
                        owner.focusY = this.candidate.getY();
                        owner.setFocusName(this.candidate.name);
                    }
                } else {
                    owner.clearFocusName();
                    owner.hasFocusTarget = false;
                }
            } else {
                // Reached when users exist but none is in range. With no users at all, the focus
                // name is left untouched.
                owner.clearFocusName();
            }
        }
        if (owner.levelId == 501) {
            int nearestIndex = 0;
            // -1 marks that no animal in range has been found yet.
            nearestDistSq = -1;
            this.nearbyCount = FarmManager.getInstance().getItemCount();
            for (int idx = 0; idx < this.nearbyCount; ++idx) {
                FarmAnimal animal;
                if (FarmManager.getInstance().hasItemAt(idx) && (animal = FarmManager.getInstance().getItemAt(idx)) != null) {
                    this.dx = GameScreen2.player.getX() - animal.getX();
                    this.dy = GameScreen2.player.getY() - animal.getY();
                    this.distSq = this.dx * this.dx + this.dy * this.dy;
                    // The comparison is strict, so on equal distance the earlier index stays. 3000
                    // is a radius of about 54 units.
                    if (this.distSq <= 3000 && (nearestDistSq == -1 || nearestDistSq > this.distSq)) {
                        nearestDistSq = this.distSq;
                        nearestIndex = idx;
                    }
                }
            }
            if (nearestDistSq == -1 || this.nearbyCount <= 0 || !FarmMenu.isIdle) {
                // With nothing in range, no items, or the menu busy, item mode is switched off and
                // selectedItem keeps its old value.
                FarmManager.getInstance().inItemMode = false;
            }
            else {
                FarmManager.getInstance().inItemMode = true;
                FarmManager.getInstance().selectedItem = nearestIndex;
            }
        }
    }
}
