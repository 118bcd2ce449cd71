package gov.mof.exchange.client;

/**
 * Stand-in for the data exchange client's base data synchronizer. The project only names the
 * class as the category of its loggers, so it holds nothing.
 */
public class BaseDataSyncManager {
}
