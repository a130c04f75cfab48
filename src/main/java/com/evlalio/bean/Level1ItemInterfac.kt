/*
 * Empty marker interface with no members; implementers share only its type.
 */
package com.evlalio.bean

interface Level1ItemInterfac {

}
