/*
 * Supplies one override that takes a reader and does one of two things. If the reader is an h, it
 * calls the reader's own o(). Otherwise it rewrites the reader's cached code i from one value to
 * another. The static block fills z, whose pieces are used only to build the exception text.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u_2;

@SuppressWarnings("all")
final class b
  extends u_2
{
  private static final String[] z;
  
  // Decodes the obfuscated messages with a rotating XOR key
  static
  {
    String[] encoded = { "", "", "", "" };
    String[] decoded = new String[encoded.length];
    for (int slot = 0; slot < encoded.length; slot++)
    {
      char[] chars = encoded[slot].toCharArray();
      int length = chars.length;
      int index = 0;
      do
      {
        int key;
        switch (index % 5)
        {
        case 0: 
          key = 110;
          break;
        case 1: 
          key = 83;
          break;
        case 2: 
          key = 97;
          break;
        case 3: 
          key = 76;
          break;
        default: 
          key = 115;
          break;
        }
        chars[index] = ((char)(key ^ chars[index]));
        index++;
      } while (length > index);
      decoded[slot] = new String(chars).intern();
    }
    z = decoded;
  }
  
  @Override
  public final void a(a reader)
  {
    if ((reader instanceof h)) {
      ((h)reader).o();
    } else {
      // When i is still 0, the value returned by a.access$8200 is used in its place before the
      // codes are compared.
      int peeked = reader.i;
      if (peeked == 0) {
        peeked = a.access$8200(reader);
      }
      // Only 13, 12 and 14 are accepted, and they are written back into reader.i as 9, 8 and 10
      // respectively. Any other code, for example 7, reaches the throw, and i is left unchanged.
      if (peeked == 13) {
        reader.i = 9;
      } else if (peeked == 12) {
        reader.i = 8;
      } else {
        if (peeked != 14) {
          throw new IllegalStateException(z[2] + reader.f() + z[1] + a.access$8300(reader) + z[0] + reader.u() + z[3] + reader.q());
        }
        reader.i = 10;
      }
    }
  }
}
