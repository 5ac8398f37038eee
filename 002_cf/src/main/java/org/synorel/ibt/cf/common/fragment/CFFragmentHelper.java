/*
 * Splits a serializable object into byte fragments for transfer and rebuilds it from them.
 * getFragmentsInList serializes the object with Java serialization and, only when the bytes exceed
 * the limit, cuts them into consecutive chunks that share one generated id and carry a sequence
 * number from 1, a last flag and the total count. getFragments returns the same result as an
 * array. getWhole joins fragment data in the order given and deserializes it, resolving only
 * permitted classes.
 */
package org.synorel.ibt.cf.common.fragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.synorel.ibt.cf.server.CFRequestManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFFragmentHelper {

  private static Logger LOG = LoggerFactory.getLogger(CFFragmentHelper.class);

  public static CFFragmentHolder[] getFragments(Serializable object, int maxFragmentSize)
      throws IOException {

    // A null result means no fragmenting is needed: the limit is zero or negative, or the
    // serialized object already fits.
    if (getFragmentsInList(object, maxFragmentSize) != null) {
      return getFragmentsInList(object, maxFragmentSize).toArray(
          new CFFragmentHolder[0]);
    }
    return null;

  }

  public static List<CFFragmentHolder> getFragmentsInList(Serializable object, int maxFragmentSize)
      throws IOException {

    // Stays null unless the serialized bytes are longer than a positive limit.
    ArrayList<CFFragmentHolder> holder = null;

    if (maxFragmentSize > 0) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos;
      oos = new ObjectOutputStream(baos);
      oos.writeObject(object);

      oos.close();
      baos.close();


      byte[] bytes = baos.toByteArray();

      if (bytes.length > maxFragmentSize) { // only apply if object size is larger

        LOG.debug("Total object size is {}", bytes.length);

        holder = new ArrayList<CFFragmentHolder>();

        int sequence = 1;
        String fobjectId = generateObjectId();
        // Ceiling division, for example 2500 bytes with a limit of 1000 gives 2, then 3 because
        // the remainder is 500.
        int numOfFragments = bytes.length / (maxFragmentSize);
        if (bytes.length % (maxFragmentSize) != 0) {
          numOfFragments++;
        }

        for (int index = 0; index < bytes.length; index += maxFragmentSize) {

          // With 2500 bytes and a limit of 1000 the chunks are 1000, 1000 and 500, and only the
          // third is marked last because 2000 + 500 reaches the total.
          int size = Math.min(maxFragmentSize, bytes.length - index);
          boolean last = index + size >= bytes.length;

          byte[] buffer = new byte[size];
          System.arraycopy(bytes, index, buffer, 0, size);

          // Each fragment of one object carries the same id, total count and limit, so a receiver
          // can group them.
          holder.add(new CFFragmentHolder(fobjectId, buffer, last, sequence, numOfFragments,
              maxFragmentSize));
          sequence++;
        }
      }
    }

    return holder;
  }

  /**
   * Combine and retrieve the object from a list of fragments.
   * 
   * @param holders
   * @return object.
   * @throws IOException
   * @throws ClassNotFoundException
   */
  public static Object getWhole(List<CFFragmentHolder> holders) throws IOException,
      ClassNotFoundException {
    return getWhole(holders.toArray(new CFFragmentHolder[0]));
  }

  /**
   * Combine and retrieve the object from an array fragments.
   * 
   * @param holders
   * @return object.
   * @throws IOException
   * @throws ClassNotFoundException
   */
  public static Object getWhole(CFFragmentHolder[] holders) throws IOException,
      ClassNotFoundException {

    LOG.info("Reconstructing whole object from {} fragments", holders.length);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    int size = 0;
    // Bytes are appended in array order, with no check of ids, sequence or count, so the caller
    // must pass one object's fragments sorted by sequence.
    for (CFFragmentHolder m : holders) {
      baos.write(m.getFragmentData());
    }


    baos.close();

    LOG.info("Total object stream size is {}", baos.toByteArray().length);

    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
    // Only JDK (with the sealed objects and keys of responses) and project classes are read, so the
    // fragments of a request from the network cannot name other classes.
    ObjectInputStream ois = new ObjectInputStream(bais) {
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        // A rejected name throws InvalidClassException before the class is resolved, which ends
        // the whole read.
        if (!desc.getName().startsWith("javax.crypto.") && !CFRequestManager.isAllowedClass(desc.getName())) {
          throw new InvalidClassException(desc.getName(), "Unexpected class in CF fragments");
        }
        return super.resolveClass(desc);
      }
    };

    return ois.readObject();
  }

  public static String generateObjectId() {

    // Kept when the host name lookup fails, so an id is still produced.
    String hostName = "local";
    try {
      hostName = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      e.printStackTrace();
    }

    // Host name, current milliseconds and a random int together make ids unlikely to repeat across
    // hosts and calls.
    return hostName + "-" + System.currentTimeMillis() + "-" + new Random().nextInt();
  }

}
