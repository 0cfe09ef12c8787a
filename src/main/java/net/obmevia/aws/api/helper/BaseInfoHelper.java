package net.obmevia.aws.api.helper;

/** Base of the info-relay calls (files, folders, sharing); process is BaseHelper's. */
public abstract class BaseInfoHelper extends BaseHelper {
}
