/*
 * Last step of the fetched-filter upload: restores the saved school filter preference, pushes
 * request type 9 and reports success to uploadFamily's caller, as uploadFamily's direct path does.
 */
package com.pelrelio.sync;

class UploadSuccessListener implements com.google.android.gms.tasks.OnSuccessListener<java.lang.Void> {
    final FamilyUploadCallback outer;
    UploadSuccessListener(FamilyUploadCallback outer) { this.outer = outer; }
    @Override
    public void onSuccess(java.lang.Void aVoid) {
        outer.prefs.setFamilySchoolFilter(outer.path, outer.savedSchoolFilter);
        RequestSync.pushRequest(outer.path, 9, AuthSession.getUid(), "");
        outer.callback.onSuccess();
    }
}
