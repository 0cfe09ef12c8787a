package net.obmevia.aws.api.entity;

/** The token a single-sign-on ticket was exchanged for (member/fetchtoken). */
public class FetchTokenResponse extends RequestTokenResponse {
}
