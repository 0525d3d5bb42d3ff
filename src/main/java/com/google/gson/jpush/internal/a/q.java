/*
 * Builds reflection-based adapters for class types. The factory method asks a_3 for a constructor
 * for the type token, collects a map of bound fields and wraps both in an s. Field collection
 * starts at the requested type and climbs through each superclass until Object. It keeps every
 * field that c allows in at least one direction and keys it under its primary name and each
 * alternate name. access$8000 picks a field's adapter, preferring one obtained from a b annotation
 * over the one gson.a supplies.
 */
package com.google.gson.jpush.internal.a;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public final class q
  implements com.google.gson.jpush.am
{
  /**
   * Message piece placed between the requested type and the clashing entry's g when two fields
   * share a name.
   */
  private static final String z;
  final com.google.gson.jpush.internal.f a_3;
  private final com.google.gson.jpush.internal.s c;
  private final com.google.gson.jpush.j b_3;
  
  // Decodes the obfuscated message with a rotating XOR key
  static
  {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    do
    {
      int key;
      switch (index % 5)
      {
      case 0: 
        key = 23;
        break;
      case 1: 
        key = 10;
        break;
      case 2: 
        key = 127;
        break;
      case 3: 
        key = 40;
        break;
      default: 
        key = 86;
        break;
      }
      chars[index] = ((char)(key ^ chars[index]));
      index++;
    } while (length > index);
    z = new String(chars).intern();
  }
  
  public q(com.google.gson.jpush.internal.f constructorFactory, com.google.gson.jpush.j fieldNaming, com.google.gson.jpush.internal.s excluder)
  {
    this.a_3 = constructorFactory;
    this.b_3 = fieldNaming;
    this.c = excluder;
  }
  
  /**
   * An annotation adapter wins only when the field has a b annotation and g.a returns non-null. If
   * the annotation is absent or g.a returns null, gson.a(fieldType) supplies the adapter.
   */
  static com.google.gson.jpush.al access$8000(q factory, com.google.gson.jpush.k gson, Field field, com.google.gson.jpush.a.a fieldType)
  {
    com.google.gson.jpush.annotations.b annotation = field.getAnnotation(com.google.gson.jpush.annotations.b.class);
    if (annotation != null)
    {
      com.google.gson.jpush.al adapter = g.a(factory.a_3, gson, fieldType, annotation);
      if (adapter != null) {
        return adapter;
      }
    }
    return gson.a(fieldType);
  }
  
  /**
   * The first name in the list is always the primary one: either b_3.a(field), or the annotation's
   * a() followed by each b() value in order. The caller relies on that position to decide which
   * entry may serialize.
   */
  private List<String> a(Field field)
  {
    com.google.gson.jpush.j fieldNaming = this.b_3;
    com.google.gson.jpush.annotations.c annotation = field.getAnnotation(com.google.gson.jpush.annotations.c.class);
    List<String> names = new LinkedList<>();
    if (annotation == null)
    {
      names.add(fieldNaming.a(field));
    }
    else
    {
      names.add(annotation.a());
      String[] alternates = annotation.b();
      for (String alternate : alternates) {
        names.add(alternate);
      }
    }
    return names;
  }
  
  private Map<String, t> a(com.google.gson.jpush.k gson, com.google.gson.jpush.a.a<?> typeToken, Class<?> raw)
  {
    Map<String, t> result = new LinkedHashMap<>();
    // An interface yields an empty map, so its adapter binds no fields.
    if (!raw.isInterface())
    {
      // declaredType keeps the requested type for the error message, because typeToken is replaced
      // on each step up the hierarchy.
      Type declaredType = typeToken.b();
      for (; raw != Object.class; raw = typeToken.a())
      {
        for (Field field : raw.getDeclaredFields())
        {
          // A field excluded in both directions is skipped entirely.
          boolean serialize = a(field, true);
          boolean deserialize = a(field, false);
          if (serialize || deserialize)
          {
            field.setAccessible(true);
            Type fieldType = com.google.gson.jpush.internal.b.a(typeToken.b(), raw, field.getGenericType());
            List<String> names = a(field);
            // previous records the first entry displaced by any of this field's names. The check
            // runs after the loop, so a clash on the primary name or on any alternate aborts the
            // build. For example, if a subclass and its superclass both declare a field named id,
            // the superclass's put returns the subclass entry. The same happens when an alternate
            // repeats the field's own primary name.
            t previous = null;
            for (int i = 0; i < names.size(); i++)
            {
              String name = names.get(i);
              // alternate names are only used when reading
              if (i != 0) {
                serialize = false;
              }
              com.google.gson.jpush.a.a boundType = com.google.gson.jpush.a.a.a(fieldType);
              boolean primitive = com.google.gson.jpush.internal.af.a((Type) boundType.a());
              // Each name gets its own r for the same field. The LinkedHashMap keeps insertion
              // order, so subclass fields precede superclass ones.
              t replaced = result.put(name, new r(this, name, serialize, deserialize, gson, field, boundType, primitive));
              if (previous == null) {
                previous = replaced;
              }
            }
            if (previous != null) {
              throw new IllegalArgumentException(declaredType + z + previous.g);
            }
          }
        }
        // Moves up one level. The superclass's generic type is resolved against the current type
        // before raw becomes its class, and the loop ends at Object.
        typeToken = com.google.gson.jpush.a.a.a(com.google.gson.jpush.internal.b.a(typeToken.b(), raw, raw.getGenericSuperclass()));
      }
    }
    return result;
  }
  
  /**
   * A field is allowed in a direction only when c rejects neither its declared class nor the field
   * itself.
   */
  private boolean a(Field field, boolean serialize)
  {
    com.google.gson.jpush.internal.s excluder = c;
    return !excluder.a(field.getType(), serialize) && !excluder.a(field, serialize);
  }
  
  @Override
  public final <T> com.google.gson.jpush.al<T> a(com.google.gson.jpush.k gson, com.google.gson.jpush.a.a<T> typeToken)
  {
    Class<Object> objectClass = Object.class;
    Class<? super T> raw = typeToken.a();
    s<T> adapter;
    // Object is assignable from every reference type, including arrays and interfaces, so only
    // primitive classes get null here.
    if (!objectClass.isAssignableFrom(raw))
    {
      adapter = null;
    }
    else
    {
      com.google.gson.jpush.internal.ae constructor = a_3.a(typeToken);
      adapter = new s<>(constructor, a(gson, typeToken, raw), (byte) 0);
    }
    return adapter;
  }
}
