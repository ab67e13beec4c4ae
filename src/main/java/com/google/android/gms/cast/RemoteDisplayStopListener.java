/*
 * Reports the outcome of a remote display stop task to a CastRemoteDisplayLocalService. A success
 * or failure message goes to the service's zzdo, and then access$7000 is called with the service
 * and null.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class RemoteDisplayStopListener implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    RemoteDisplayStopListener(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            this.service.zzdo("remote display stopped");
        } else {
            this.service.zzdo("Unable to stop the remote display, result unsuccessful");
        }
        // Runs after either branch, so it happens whatever the outcome.
        CastRemoteDisplayLocalService.access$7000(this.service, null);
    }
}
