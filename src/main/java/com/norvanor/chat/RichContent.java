/*
 * Models one piece of rich message content as an Entity: a text string, an id, a ContentType, one
 * JSONObject per kind of attachment and a three-state existence flag. fromJson passes each
 * incoming JSON section together with the current one to JsonUtils.mergeJson, and reads type
 * through ContentType.fromString, so repeated calls update the same instance in place. copy goes
 * through the private copy constructor. hashCode and equals cover every field, using JsonUtils for
 * the JSONObject fields and plain equality for the strings, the enum and the status.
 */
package com.norvanor.chat;

import java.util.Hashtable;

import org.json.JSONObject;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.JsonUtils;
import com.norvanor.util.TriState;

public class RichContent implements Entity {
   public JSONObject assetImage = new JSONObject();
   public JSONObject assetLargeMessage = new JSONObject();
   public JSONObject buttons = new JSONObject();
   public String content = "";
   public String id = "";
   public JSONObject image = new JSONObject();
   public JSONObject largeMessage = new JSONObject();
   public JSONObject link = new JSONObject();
   public JSONObject partnerAppContent = new JSONObject();
   public JSONObject quote = new JSONObject();
   public JSONObject realtimeLocation = new JSONObject();
   public JSONObject realtimeLocationRequest = new JSONObject();
   public JSONObject screencap = new JSONObject();
   public JSONObject sharedChannelPost = new JSONObject();
   public JSONObject sharedService = new JSONObject();
   public JSONObject sharedUrl = new JSONObject();
   /**
    * Set in both constructors rather than at the declaration; a new instance starts as
    * Unspecified, whose string value is empty.
    */
   public RichContent.ContentType type;
   public JSONObject video;
   /**
    * Starts at MAYBE and changes only through setExists; fromJson never touches it, so parsing
    * does not alter existence.
    */
   public TriState status = TriState.MAYBE;

   public RichContent() {
      this.type = RichContent.ContentType.Unspecified;
      this.video = new JSONObject();
   }

   /**
    * Fields are assigned by reference, so the copy and the original hold the same JSONObject
    * instances; editing a section of one through its reference is visible in the other, while
    * reassigning a field on one is not.
    */
   private RichContent(RichContent other) {
      this.type = RichContent.ContentType.Unspecified;
      this.video = new JSONObject();
      this.assetImage = other.assetImage;
      this.assetLargeMessage = other.assetLargeMessage;
      this.buttons = other.buttons;
      this.content = other.content;
      this.id = other.id;
      this.image = other.image;
      this.largeMessage = other.largeMessage;
      this.link = other.link;
      this.partnerAppContent = other.partnerAppContent;
      this.quote = other.quote;
      this.realtimeLocation = other.realtimeLocation;
      this.realtimeLocationRequest = other.realtimeLocationRequest;
      this.screencap = other.screencap;
      this.sharedChannelPost = other.sharedChannelPost;
      this.sharedService = other.sharedService;
      this.sharedUrl = other.sharedUrl;
      this.type = other.type;
      this.video = other.video;
      this.status = other.status;
   }

   @Override
   public final String getId() {
      return this.id;
   }

   @Override
   public final void fromJson(JSONObject json) {
      // optJSONObject yields null when the key is missing or not an object; that result is handed
      // to mergeJson along with the current section, and whatever mergeJson returns replaces the
      // field.
      this.assetImage = JsonUtils.mergeJson(json.optJSONObject("assetImage"), this.assetImage);
      this.assetLargeMessage = JsonUtils.mergeJson(json.optJSONObject("assetLargeMessage"), this.assetLargeMessage);
      this.buttons = JsonUtils.mergeJson(json.optJSONObject("buttons"), this.buttons);
      // Plain strings are not merged: a present key overwrites the value and an absent key keeps
      // it.
      this.content = json.optString("content", this.content);
      this.id = json.optString("id", this.id);
      this.image = JsonUtils.mergeJson(json.optJSONObject("image"), this.image);
      this.largeMessage = JsonUtils.mergeJson(json.optJSONObject("largeMessage"), this.largeMessage);
      this.link = JsonUtils.mergeJson(json.optJSONObject("link"), this.link);
      this.partnerAppContent = JsonUtils.mergeJson(json.optJSONObject("partnerAppContent"), this.partnerAppContent);
      this.quote = JsonUtils.mergeJson(json.optJSONObject("quote"), this.quote);
      this.realtimeLocation = JsonUtils.mergeJson(json.optJSONObject("realtimeLocation"), this.realtimeLocation);
      this.realtimeLocationRequest = JsonUtils.mergeJson(json.optJSONObject("realtimeLocationRequest"), this.realtimeLocationRequest);
      this.screencap = JsonUtils.mergeJson(json.optJSONObject("screencap"), this.screencap);
      this.sharedChannelPost = JsonUtils.mergeJson(json.optJSONObject("sharedChannelPost"), this.sharedChannelPost);
      this.sharedService = JsonUtils.mergeJson(json.optJSONObject("sharedService"), this.sharedService);
      this.sharedUrl = JsonUtils.mergeJson(json.optJSONObject("sharedUrl"), this.sharedUrl);
      // When "type" is absent the default is the current type's string value, so fromString maps
      // it back to the same constant; an unknown name turns into Unspecified rather than failing.
      this.type = RichContent.ContentType.fromString(json.optString("type", this.type.toString()));
      this.video = JsonUtils.mergeJson(json.optJSONObject("video"), this.video);
   }

   @Override
   public final Entity copy() {
      // The result is a fresh RichContent that shares its JSONObject sections with this one, as
      // set up by the copy constructor.
      return new RichContent(this);
   }

   @Override
   public final void setExists(TriState status) {
      // Only this method writes status; equals and hashCode read it, so changing it changes
      // equality and the hash.
      this.status = status;
   }

   @Override
   public final TriState getExists() {
      return this.status;
   }

   @Override
   public int hashCode() {
      int assetImageHash;
      if(this.assetImage == null) {
         assetImageHash = 0;
      } else {
         assetImageHash = JsonUtils.jsonHashCode(this.assetImage);
      }

      // Seeds the running hash with the first field; each later field is folded in as (fieldHash +
      // result) * 31, so the fold order matters and reordering it changes every hash value.
      int result = (assetImageHash + 31) * 31;
      int assetLargeMessageHash;
      if(this.assetLargeMessage == null) {
         assetLargeMessageHash = 0;
      } else {
         assetLargeMessageHash = JsonUtils.jsonHashCode(this.assetLargeMessage);
      }

      int buttonsHash;
      if(this.buttons == null) {
         buttonsHash = 0;
      } else {
         buttonsHash = JsonUtils.jsonHashCode(this.buttons);
      }

      int contentHash;
      if(this.content == null) {
         contentHash = 0;
      } else {
         contentHash = this.content.hashCode();
      }

      int idHash;
      if(this.id == null) {
         idHash = 0;
      } else {
         idHash = this.id.hashCode();
      }

      int imageHash;
      if(this.image == null) {
         imageHash = 0;
      } else {
         imageHash = JsonUtils.jsonHashCode(this.image);
      }

      int largeMessageHash;
      if(this.largeMessage == null) {
         largeMessageHash = 0;
      } else {
         largeMessageHash = JsonUtils.jsonHashCode(this.largeMessage);
      }

      int linkHash;
      if(this.link == null) {
         linkHash = 0;
      } else {
         linkHash = JsonUtils.jsonHashCode(this.link);
      }

      int partnerAppContentHash;
      if(this.partnerAppContent == null) {
         partnerAppContentHash = 0;
      } else {
         partnerAppContentHash = JsonUtils.jsonHashCode(this.partnerAppContent);
      }

      int quoteHash;
      if(this.quote == null) {
         quoteHash = 0;
      } else {
         quoteHash = JsonUtils.jsonHashCode(this.quote);
      }

      int realtimeLocationHash;
      if(this.realtimeLocation == null) {
         realtimeLocationHash = 0;
      } else {
         realtimeLocationHash = JsonUtils.jsonHashCode(this.realtimeLocation);
      }

      int realtimeLocationRequestHash;
      if(this.realtimeLocationRequest == null) {
         realtimeLocationRequestHash = 0;
      } else {
         realtimeLocationRequestHash = JsonUtils.jsonHashCode(this.realtimeLocationRequest);
      }

      int screencapHash;
      if(this.screencap == null) {
         screencapHash = 0;
      } else {
         screencapHash = JsonUtils.jsonHashCode(this.screencap);
      }

      int sharedChannelPostHash;
      if(this.sharedChannelPost == null) {
         sharedChannelPostHash = 0;
      } else {
         sharedChannelPostHash = JsonUtils.jsonHashCode(this.sharedChannelPost);
      }

      int sharedServiceHash;
      if(this.sharedService == null) {
         sharedServiceHash = 0;
      } else {
         sharedServiceHash = JsonUtils.jsonHashCode(this.sharedService);
      }

      int sharedUrlHash;
      if(this.sharedUrl == null) {
         sharedUrlHash = 0;
      } else {
         sharedUrlHash = JsonUtils.jsonHashCode(this.sharedUrl);
      }

      // Enum hashCode is identity based, so this term, and with it the whole hash, can differ
      // between JVM runs; hashes are only comparable within one process.
      int typeHash;
      if(this.type == null) {
         typeHash = 0;
      } else {
         typeHash = this.type.hashCode();
      }

      int videoHash;
      if(this.video == null) {
         videoHash = 0;
      } else {
         videoHash = JsonUtils.jsonHashCode(this.video);
      }

      int statusHash;
      if(this.status != null) {
         statusHash = this.status.hashCode();
      } else {
         statusHash = 0;
      }

      // Fold order follows field declaration order, matching the order equals checks the fields.
      result = (assetLargeMessageHash + result) * 31;
      result = (buttonsHash + result) * 31;
      result = (contentHash + result) * 31;
      result = (idHash + result) * 31;
      result = (imageHash + result) * 31;
      result = (largeMessageHash + result) * 31;
      result = (linkHash + result) * 31;
      result = (partnerAppContentHash + result) * 31;
      result = (quoteHash + result) * 31;
      result = (realtimeLocationHash + result) * 31;
      result = (realtimeLocationRequestHash + result) * 31;
      result = (screencapHash + result) * 31;
      result = (sharedChannelPostHash + result) * 31;
      result = (sharedServiceHash + result) * 31;
      result = (sharedUrlHash + result) * 31;
      result = (typeHash + result) * 31;
      // Status is added last without a further multiply, the same final step ConversationUserKey
      // uses.
      return (videoHash + result) * 31 + statusHash;
   }

   @Override
   public boolean equals(Object obj) {
      boolean result = true;
      // Identity short-circuits to true; otherwise the class must match exactly, so a subclass
      // instance never compares equal.
      if(this != obj) {
         if(obj == null) {
            result = false;
         } else if(this.getClass() != obj.getClass()) {
            result = false;
         } else {
            RichContent other = (RichContent)obj;
            // Each field follows the same null-aware pattern: both null passes, exactly one null
            // fails, otherwise the values are compared; the first mismatch returns false at once.
            if(this.assetImage == null) {
               if(other.assetImage != null) {
                  return false;
               }
            } else if(!JsonUtils.jsonEquals(this.assetImage, other.assetImage)) {
               return false;
            }

            if(this.assetLargeMessage == null) {
               if(other.assetLargeMessage != null) {
                  return false;
               }
            } else if(!JsonUtils.jsonEquals(this.assetLargeMessage, other.assetLargeMessage)) {
               return false;
            }

            if(this.buttons == null) {
               if(other.buttons != null) {
                  return false;
               }
            } else if(!JsonUtils.jsonEquals(this.buttons, other.buttons)) {
               return false;
            }

            // Strings and the enum below use ordinary equals instead of the JSON helper.
            if(this.content == null) {
               if(other.content != null) {
                  return false;
               }
            } else if(!this.content.equals(other.content)) {
               return false;
            }

            if(this.id == null) {
               if(other.id != null) {
                  return false;
               }
            } else if(!this.id.equals(other.id)) {
               return false;
            }

            if(this.image == null) {
               if(other.image != null) {
                  return false;
               }
            } else if(!JsonUtils.jsonEquals(this.image, other.image)) {
               return false;
            }

            if(this.largeMessage == null) {
               if(other.largeMessage != null) {
                  return false;
               }
            } else if(!JsonUtils.jsonEquals(this.largeMessage, other.largeMessage)) {
               return false;
            }

            if(this.link == null) {
               if(other.link != null) {
                  return false;
               }
            } else if(!JsonUtils.jsonEquals(this.link, other.link)) {
               return false;
            }

            if(this.partnerAppContent == null) {
               if(other.partnerAppContent != null) {
                  return false;
               }
            } else if(!JsonUtils.jsonEquals(this.partnerAppContent, other.partnerAppContent)) {
               return false;
            }

            if(this.quote == null) {
               if(other.quote != null) {
                  return false;
               }
            } else if(!JsonUtils.jsonEquals(this.quote, other.quote)) {
               return false;
            }

            if(this.realtimeLocation == null) {
               if(other.realtimeLocation != null) {
                  return false;
               }
            } else if(!JsonUtils.jsonEquals(this.realtimeLocation, other.realtimeLocation)) {
               return false;
            }

            if(this.realtimeLocationRequest == null) {
               if(other.realtimeLocationRequest != null) {
                  return false;
               }
            } else if(!JsonUtils.jsonEquals(this.realtimeLocationRequest, other.realtimeLocationRequest)) {
               return false;
            }

            if(this.screencap == null) {
               if(other.screencap != null) {
                  return false;
               }
            } else if(!JsonUtils.jsonEquals(this.screencap, other.screencap)) {
               return false;
            }

            if(this.sharedChannelPost == null) {
               if(other.sharedChannelPost != null) {
                  return false;
               }
            } else if(!JsonUtils.jsonEquals(this.sharedChannelPost, other.sharedChannelPost)) {
               return false;
            }

            if(this.sharedService == null) {
               if(other.sharedService != null) {
                  return false;
               }
            } else if(!JsonUtils.jsonEquals(this.sharedService, other.sharedService)) {
               return false;
            }

            if(this.sharedUrl == null) {
               if(other.sharedUrl != null) {
                  return false;
               }
            } else if(!JsonUtils.jsonEquals(this.sharedUrl, other.sharedUrl)) {
               return false;
            }

            if(this.type == null) {
               if(other.type != null) {
                  return false;
               }
            } else if(!this.type.equals(other.type)) {
               return false;
            }

            if(this.video == null) {
               if(other.video != null) {
                  return false;
               }
            } else if(!JsonUtils.jsonEquals(this.video, other.video)) {
               return false;
            }

            // Status is checked last, so two contents with identical data but different existence
            // states are unequal.
            if(!this.status.equals(other.status)) {
               result = false;
            }
         }
      }

      return result;
   }

   /**
    * Each constant carries the wire name used in JSON; toString returns that name, and fromString
    * maps it back.
    */
   public static enum ContentType {
      DisplayName("DisplayName"),
      PersonalMessage("PersonalMessage"),
      NowPlayingMessage("NowPlayingMessage"),
      Avatar("Avatar"),
      SharedPhoto("SharedPhoto"),
      RealtimeLocation("RealtimeLocation"),
      RealtimeLocationRequest("RealtimeLocationRequest"),
      SharedUrl("SharedUrl"),
      SharedChannelPost("SharedChannelPost"),
      PartnerAppContent("PartnerAppContent"),
      Quote("Quote"),
      Screencap("Screencap"),
      SharedService("SharedService"),
      LargeMessage("LargeMessage"),
      Link("Link"),
      Buttons("Buttons"),
      Image("Image"),
      Video("Video"),
      AssetImage("AssetImage"),
      AssetLargeMessage("AssetLargeMessage"),
      /**
       * Its value is the empty string, so fromString("") returns it directly, and it is also the
       * fallback for any unknown or null name.
       */
      Unspecified("");

      /**
       * Built once on the first fromString call and reused; keys are the wire names, not the
       * constant names, though here they coincide except for Unspecified.
       */
      private static Hashtable<String, RichContent.ContentType> valuesByName;
      private final String value;

      private ContentType(String value) {
         this.value = value;
      }

      public static RichContent.ContentType fromString(String name) {
         // Lazily build the lookup table on first use
         if(valuesByName == null) {
            Hashtable<String, RichContent.ContentType> table = new Hashtable<>();
            RichContent.ContentType[] types = values();
            int count = types.length;

            for(int index = 0; index < count; ++index) {
               RichContent.ContentType contentType = types[index];
               // Wire names are distinct, so each constant gets its own entry and none overwrites
               // another.
               table.put(contentType.value, contentType);
            }

            valuesByName = table;
         }

         RichContent.ContentType found = null;
         // Hashtable rejects null keys, so a null name skips the lookup and falls through to
         // Unspecified.
         if(name != null) {
            found = valuesByName.get(name);
         }

         // Any name not in the table, such as "Sticker", also lands here and becomes Unspecified.
         if(found == null) {
            found = Unspecified;
         }

         return found;
      }

      @Override
      public final String toString() {
         // Returns the wire name rather than the constant name, which is why fromJson can pass
         // type.toString() back into fromString.
         return this.value;
      }
   }
}
