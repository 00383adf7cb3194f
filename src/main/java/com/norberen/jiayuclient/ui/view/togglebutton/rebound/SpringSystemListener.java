package com.norberen.jiayuclient.ui.view.togglebutton.rebound;

import com.facebook.rebound.BaseSpringSystem;

/**
 * Implemenetrs of this interface are notified whenever update happens in a {@link BaseSpringSystem}
 */
public interface SpringSystemListener {

  /**
   * In response to looping in BaseSpringSystem#loop
   *
   * @param springSystem the spring system that written to the pipe
   */
  void onBeforeIntegrate(BaseSpringSystem springSystem);

  /**
   * In response to looping in BaseSpringSystem#loop
   *
   * @param springSystem the spring system that performed integration
   */
  void onAfterIntegrate(BaseSpringSystem springSystem);
}
