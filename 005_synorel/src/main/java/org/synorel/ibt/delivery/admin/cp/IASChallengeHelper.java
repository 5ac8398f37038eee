package org.synorel.ibt.delivery.admin.cp;

public class IASChallengeHelper {
}
