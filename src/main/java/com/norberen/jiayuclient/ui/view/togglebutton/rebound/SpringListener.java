package com.norberen.jiayuclient.ui.view.togglebutton.rebound;

import com.facebook.rebound.Spring;

/**
 * Implementers of this interface can listen to the physics updates of a
 * {@link Spring}.
 */
public interface SpringListener {

  /**
   * Update in response to activating.
   *
   * @param spring the spring that activated
   */
  void onSpringActivate(Spring spring);

  /**
   * Update in response to a physics step in the animation loop.
   */
  void onSpringUpdate(Spring spring);

  /**
   * Update in response to the spring coming to a resting state.
   *
   * @param spring the reference to the spring whose new rest state triggered the callback
   */
  void onSpringAtRest(Spring spring);

  /**
   * Update in response to setting a new end value (resting position).
   *
   * @param spring the spring that observed the endStateChage
   */
  void onSpringEndStateChange(Spring spring);
}
