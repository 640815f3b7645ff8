package fr.braratec.beatthegrid.fragments;

import android.support.v4.app.Fragment;

/**
 * Immutable record of one fragment show or hide request; action is FRAGMENT_ACTION_SHOW or
 * FRAGMENT_ACTION_HIDE, where is the container id, and the animations are resource ids.
 */
public class FragmentAction
{
    public static final int FRAGMENT_ACTION_SHOW = 0;
    public static final int FRAGMENT_ACTION_HIDE = 1;

    private int         mAction;
    private int         mWhere;
    private Fragment    mFragment;
    private String      mFragmentTag;
    private int         mAnimationIn;
    private int         mAnimationOut;

    public FragmentAction(int action, int where, Fragment fragment, String tag, int animIn, int animOut)
    {
        mAction         = action;
        mFragment       = fragment;
        mWhere          = where;
        mFragmentTag    = tag;
        mAnimationIn    = animIn;
        mAnimationOut   = animOut;
    }

    public int getAction()
    {
        return mAction;
    }

    public Fragment getFragment()
    {
        return mFragment;
    }

    public int getWhere()
    {
        return mWhere;
    }

    public String getFragmentTag()
    {
        return mFragmentTag;
    }

    public int getAnimationIn()
    {
        return mAnimationIn;
    }

    public int getAnimationOut()
    {
        return mAnimationOut;
    }
}
