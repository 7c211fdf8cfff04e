// Stand-in for recyclerview-animators' FadeInUpAnimator (the served versions lack the support-28 ItemAnimator API):
// only what this app uses.
package jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增条目从下方淡入上移；删除、移动、变化沿用 DefaultItemAnimator。
 */
public class FadeInUpAnimator extends DefaultItemAnimator {

    private static final float START_OFFSET_RATIO = 0.25f;

    private final List<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mAddAnimations = new ArrayList<>();
    private boolean mHasPendingRemovals;

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        mHasPendingRemovals = true;
        return super.animateRemove(holder);
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        View view = holder.itemView;
        view.setAlpha(0f);
        view.setTranslationY(view.getHeight() * START_OFFSET_RATIO);
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // 有删除时，等删除动画结束后再开始新增动画
        long delay = mHasPendingRemovals ? getRemoveDuration() : 0;
        mHasPendingRemovals = false;
        super.runPendingAnimations();

        List<RecyclerView.ViewHolder> additions = new ArrayList<>(mPendingAdditions);
        mPendingAdditions.clear();
        for (RecyclerView.ViewHolder holder : additions) {
            animateAddImpl(holder, delay);
        }
    }

    private void animateAddImpl(final RecyclerView.ViewHolder holder, long delay) {
        final View view = holder.itemView;
        final ViewPropertyAnimator animation = view.animate();
        mAddAnimations.add(holder);
        animation.alpha(1f).translationY(0f).setDuration(getAddDuration()).setStartDelay(delay)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        dispatchAddStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        view.setAlpha(1f);
                        view.setTranslationY(0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animation.setListener(null);
                        animation.setStartDelay(0);
                        view.setAlpha(1f);
                        view.setTranslationY(0f);
                        if (mAddAnimations.remove(holder)) {
                            dispatchAddFinished(holder);
                            if (!isRunning()) {
                                dispatchAnimationsFinished();
                            }
                        }
                    }
                }).start();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        if (mPendingAdditions.remove(holder)) {
            view.setAlpha(1f);
            view.setTranslationY(0f);
            dispatchAddFinished(holder);
        }
        if (mAddAnimations.contains(holder)) {
            view.animate().cancel();
        }
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        for (int i = mPendingAdditions.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = mPendingAdditions.remove(i);
            holder.itemView.setAlpha(1f);
            holder.itemView.setTranslationY(0f);
            dispatchAddFinished(holder);
        }
        for (int i = mAddAnimations.size() - 1; i >= 0; i--) {
            mAddAnimations.get(i).itemView.animate().cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !mPendingAdditions.isEmpty() || !mAddAnimations.isEmpty() || super.isRunning();
    }
}
