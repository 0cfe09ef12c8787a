package net.obmevia.aws.api.helper;

/** Base of the web-relay calls (uploads); process is BaseHelper's. */
public abstract class BaseWebHelper extends BaseHelper {
}
