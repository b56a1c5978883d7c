/*
 * Stand-in for Firebase JobDispatcher's Job and its Builder, which are not served.
 */
package com.firebase.jobdispatcher;

public final class Job implements JobParameters {

    private final Class<? extends JobService> mService;
    private final String mTag;
    private final int mLifetime;
    private final boolean mRecurring;
    private final Trigger mTrigger;
    private final boolean mReplaceCurrent;

    private Job(Builder builder) {
        mService = builder.mService;
        mTag = builder.mTag;
        mLifetime = builder.mLifetime;
        mRecurring = builder.mRecurring;
        mTrigger = builder.mTrigger;
        mReplaceCurrent = builder.mReplaceCurrent;
    }

    public Class<? extends JobService> getService() {
        return mService;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    public int getLifetime() {
        return mLifetime;
    }

    public boolean isRecurring() {
        return mRecurring;
    }

    public Trigger getTrigger() {
        return mTrigger;
    }

    public boolean shouldReplaceCurrent() {
        return mReplaceCurrent;
    }

    public static final class Builder {
        private Class<? extends JobService> mService;
        private String mTag;
        private int mLifetime;
        private boolean mRecurring;
        private Trigger mTrigger;
        private boolean mReplaceCurrent;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            mLifetime = lifetime;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            mRecurring = recurring;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            mTrigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            mReplaceCurrent = replaceCurrent;
            return this;
        }

        /**
         * Builds without any check, unlike the real Builder, whose build validates the job (a tag
         * and a service among other things) and throws when it is not valid.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
