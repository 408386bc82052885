/*
 * Stand-in for Fragmentation's FragmentAnimator (not served by Maven Central): the four animation
 * resources of a fragment transaction.
 */
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
    protected final int enter;
    protected final int exit;
    protected final int popEnter;
    protected final int popExit;

    public FragmentAnimator(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }

    public int getPopEnter() {
        return popEnter;
    }

    public int getPopExit() {
        return popExit;
    }
}
