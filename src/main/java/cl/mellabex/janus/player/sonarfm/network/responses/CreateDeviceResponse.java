package cl.mellabex.janus.player.sonarfm.network.responses;

/**
 * The answer to a device registration; nothing of it is read.
 */
public class CreateDeviceResponse {
}
