package midetix.com.blureditor;

/**
 * Steps the hsAds strip sideways once at least 3 ads have loaded. Below that it does nothing and
 * does not post itself again.
 */
class AdScrollRunnable implements Runnable {
    final VideoProcessingActivity activity;

    AdScrollRunnable(VideoProcessingActivity activity){
        this.activity=activity;
    }

    @Override
    public void run() {
        if(activity.loadedNativeAds>=3){
            // A scrollOffset of 0 starts a run: the step becomes a quarter of the first nonzero
            // width among slots 1 to 3, and scrollStepsLeft allows 3 steps.
            if(activity.scrollOffset==0){
                activity.scrollStepsLeft=3;
                if(activity.findViewById(R.id.face_book_native_ad_1).getWidth()>0){
                    // For example, a 400 px slot gives a step of 100.
                    activity.scrollOffset=activity.findViewById(R.id.face_book_native_ad_1).getWidth()/4;
                }else if(activity.findViewById(R.id.face_book_native_ad_2).getWidth()>0){
                    activity.scrollOffset=activity.findViewById(R.id.face_book_native_ad_2).getWidth()/4;
                }else if(activity.findViewById(R.id.face_book_native_ad_3).getWidth()>0){
                    activity.scrollOffset=activity.findViewById(R.id.face_book_native_ad_3).getWidth()/4;
                }
                activity.findViewById(R.id.hsAds).postDelayed(activity.createAdScrollRunnable(), 250);
            }else{
                // Once scrollStepsLeft reaches 0 nothing is posted. scrollOffset is left nonzero, so
                // a later run skips the setup branch.
                if(activity.scrollStepsLeft>0){
                    activity.scrollStepsLeft--;
                    if(activity.findViewById(R.id.face_book_native_ad_1).getWidth()>0){
                        activity.findViewById(R.id.hsAds).scrollTo(activity.scrollOffset, activity.findViewById(R.id.hsAds).getTop());
                    }else if(activity.findViewById(R.id.face_book_native_ad_2).getWidth()>0){
                        activity.findViewById(R.id.hsAds).scrollTo(activity.scrollOffset,activity.findViewById(R.id.hsAds).getTop());
                    }else if(activity.findViewById(R.id.face_book_native_ad_3).getWidth()>0){
                        activity.findViewById(R.id.hsAds).scrollTo(activity.scrollOffset,activity.findViewById(R.id.hsAds).getTop());
                    }
                    // The offset doubles each step. Starting from 100, the scrolls land at 100,
                    // 200 and 400, and scrollOffset ends at 800.
                    activity.scrollOffset+=activity.scrollOffset;
                    activity.findViewById(R.id.hsAds).postDelayed(activity.createAdScrollRunnable(), 250);
                }
            }
        }
    }
}
