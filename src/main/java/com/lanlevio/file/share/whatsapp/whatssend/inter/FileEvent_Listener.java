/*
 * Callback taking an int code, a path and a Stalker_Act for a file change.
 */
package com.lanlevio.file.share.whatsapp.whatssend.inter;

import com.lanlevio.file.share.whatsapp.whatssend.service.Stalker_Act;

public interface FileEvent_Listener {
    void onFileChangeEvent(int what, String path, Stalker_Act stalker);
}
