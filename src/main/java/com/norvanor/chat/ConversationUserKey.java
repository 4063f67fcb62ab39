/*
 * Pairs a user URI with a conversation URI as an Entity, with a three-state existence flag.
 * fromJson fills the URIs from matching JSON keys. copy goes through the private copy constructor.
 * Equality and hashing cover both URIs and the flag, so two keys for the same pair but with
 * different status are unequal even though getId matches.
 */
package com.norvanor.chat;

import org.json.JSONObject;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;

public class ConversationUserKey implements Entity {
   public String conversationUri = "";
   public String userUri = "";
   /**
    * Starts at MAYBE; only setExists changes it, since fromJson leaves it alone.
    */
   public TriState status = TriState.MAYBE;

   public ConversationUserKey() {
   }

   private ConversationUserKey(ConversationUserKey other) {
      this.conversationUri = other.conversationUri;
      this.userUri = other.userUri;
      this.status = other.status;
   }

   @Override
   public final String getId() {
      // User first, then conversation: userUri "u1" and conversationUri "c1" give "u1|c1"; status
      // plays no part in the id.
      return this.userUri + "|" + this.conversationUri;
   }

   @Override
   public final void fromJson(JSONObject json) {
      // A key absent from json keeps the current value instead of resetting it.
      this.conversationUri = json.optString("conversationUri", this.conversationUri);
      this.userUri = json.optString("userUri", this.userUri);
   }

   @Override
   public final Entity copy() {
      return new ConversationUserKey(this);
   }

   @Override
   public final void setExists(TriState status) {
      this.status = status;
   }

   @Override
   public final TriState getExists() {
      return this.status;
   }

   @Override
   public int hashCode() {
      int conversationUriHash;
      if(this.conversationUri == null) {
         conversationUriHash = 0;
      } else {
         conversationUriHash = this.conversationUri.hashCode();
      }

      // With both URIs empty (hash 0) this gives 31 * 31 = 961, and the return yields (0 + 961) *
      // 31 = 29791 plus the status hash.
      int result = 31 * (conversationUriHash + 31);
      int userUriHash;
      if(this.userUri == null) {
         userUriHash = 0;
      } else {
         userUriHash = this.userUri.hashCode();
      }

      int statusHash;
      if(this.status != null) {
         statusHash = this.status.hashCode();
      } else {
         statusHash = 0;
      }

      return (userUriHash + result) * 31 + statusHash;
   }

   @Override
   public boolean equals(Object obj) {
      boolean result = true;
      if(this == obj) {
         result = true;
      } else if(obj == null) {
         result = false;
      } else if(this.getClass() != obj.getClass()) {
         result = false;
      } else {
         ConversationUserKey other = (ConversationUserKey)obj;
         if(this.conversationUri == null) {
            if(other.conversationUri != null) {
               return false;
            }
         } else if(!this.conversationUri.equals(other.conversationUri)) {
            return false;
         }

         if(this.userUri == null) {
            if(other.userUri != null) {
               return false;
            }
         } else if(!this.userUri.equals(other.userUri)) {
            return false;
         }

         if(!this.status.equals(other.status)) {
            result = false;
         }
      }

      return result;
   }
}
