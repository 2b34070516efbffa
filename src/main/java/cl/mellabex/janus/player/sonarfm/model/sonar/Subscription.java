/*
 * Declares no fields or methods, so an instance carries no data.
 */
package cl.mellabex.janus.player.sonarfm.model.sonar;

public class Subscription {
}
