package org.synorel.ibt.cf.common.fragment;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.junit.jupiter.api.Test;
import org.synorel.ibt.cf.common.service.echo.CFEchoRequest;

/**
 * A request sent in fragments is put together again; one that carries a class of neither the JDK nor the project is
 * refused, as a request sent whole is.
 */
class CFFragmentHelperTest {

    @Test
    void fragmentsOfProjectClassesAreJoinedAndOtherClassIsRefused() throws Exception {
        CFEchoRequest whole = (CFEchoRequest) CFFragmentHelper.getWhole(
                CFFragmentHelper.getFragments(new CFEchoRequest(new byte[1000], 100), 256));
        assertArrayEquals(new byte[1000], (byte[]) whole.getDataObj());

        CFFragmentHolder[] other = CFFragmentHelper.getFragments(
                new CFEchoRequest(ImmutablePair.of("a", new byte[1000])), 256);
        assertThrows(IOException.class, () -> CFFragmentHelper.getWhole(other));
    }
}
