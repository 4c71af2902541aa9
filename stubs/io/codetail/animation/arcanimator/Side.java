// Stand-in for ArcAnimator's (io.codetail.animation.arcanimator) Side: on which side of the straight line the arc
// bends.
package io.codetail.animation.arcanimator;

public enum Side {
    LEFT, RIGHT
}
