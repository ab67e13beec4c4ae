package com.welrato.service;

/**
 * Scheduled by the core service after a failed connect: tries again, the way a reconnect does.
 */
class RetryTask extends ReconnectTask {

    RetryTask(YzxIMCoreService service) {
        super(service);
    }
}
