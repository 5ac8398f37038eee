package org.synorel.ibt.external.services.prometric;

import javax.jws.WebService;

/**
 * Separately published endpoint of the {@link CandidateImageService}.
 */
@WebService
public class AuthorizedCandidateImageService extends CandidateImageService {}
