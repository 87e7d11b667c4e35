/*
 * Abstract EasyImage callback with empty cancel and error handlers, so subclasses override only
 * the ones they need.
 */
package com.dorrilor.easyImage;

/**
 * Default callback with empty methods stubs.
 */
public abstract class DefaultCallback implements EasyImage.Callbacks {
    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }

    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }
}
