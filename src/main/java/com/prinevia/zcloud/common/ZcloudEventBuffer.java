package com.prinevia.zcloud.common;

import com.prinevia.protobuf.ByteString;
import com.prinevia.protobuf.GeneratedMessageLite;

public final class ZcloudEventBuffer {
  private ZcloudEventBuffer() {}

  public static void registerAllExtensions(
      com.prinevia.protobuf.ExtensionRegistryLite registry) {
  }
  public interface zEventBufferOrBuilder extends
      com.prinevia.protobuf.MessageLiteOrBuilder {

    boolean hasTimestamp();
    long getTimestamp();

    boolean hasName();
    String getName();
    com.prinevia.protobuf.ByteString
        getNameBytes();

    boolean hasEvent();
    Zcloud.zEvent getEvent();
  }
  public  static final class zEventBuffer extends
      com.prinevia.protobuf.GeneratedMessageLite<
          zEventBuffer, zEventBuffer.Builder> implements
      zEventBufferOrBuilder {
    private zEventBuffer() {
      name_ = "";
    }
    private int bitField0_;
    public static final int TIMESTAMP_FIELD_NUMBER = 1;
    private long timestamp_;
    @Override
    public boolean hasTimestamp() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    @Override
    public long getTimestamp() {
      return timestamp_;
    }
    private void setTimestamp(long value) {
      bitField0_ |= 0x00000001;
      timestamp_ = value;
    }
    private void clearTimestamp() {
      bitField0_ &= ~0x00000001;
      timestamp_ = 0L;
    }

    public static final int NAME_FIELD_NUMBER = 2;
    private String name_;
    @Override
    public boolean hasName() {
      return ((bitField0_ & 0x00000002) != 0);
    }
    @Override
    public String getName() {
      return name_;
    }
    @Override
    public com.prinevia.protobuf.ByteString
        getNameBytes() {
      return com.prinevia.protobuf.ByteString.copyFromUtf8(name_);
    }
    private void setName(
        String value) {
      value.getClass();
      bitField0_ |= 0x00000002;
      name_ = value;
    }
    private void clearName() {
      bitField0_ &= ~0x00000002;
      name_ = getDefaultInstance().getName();
    }
    private void setNameBytes(
        com.prinevia.protobuf.ByteString value) {
      name_ = value.toStringUtf8();
      bitField0_ |= 0x00000002;
    }

    public static final int EVENT_FIELD_NUMBER = 3;
    private Zcloud.zEvent event_;
    @Override
    public boolean hasEvent() {
      return ((bitField0_ & 0x00000004) != 0);
    }
    @Override
    public Zcloud.zEvent getEvent() {
      return event_ == null ? Zcloud.zEvent.getDefaultInstance() : event_;
    }
    private void setEvent(Zcloud.zEvent value) {
      value.getClass();
      event_ = value;
      bitField0_ |= 0x00000004;
    }
    private void mergeEvent(Zcloud.zEvent value) {
      value.getClass();
      // Merge into an existing non-default event, otherwise replace it.
      if (event_ != null &&
          event_ != Zcloud.zEvent.getDefaultInstance()) {
        event_ =
            Zcloud.zEvent.newBuilder(event_).mergeFrom(value).buildPartial();
      } else {
        event_ = value;
      }
      bitField0_ |= 0x00000004;
    }
    private void clearEvent() {
      event_ = null;
      bitField0_ &= ~0x00000004;
    }

    public static zEventBuffer parseFrom(
        java.nio.ByteBuffer data) throws com.prinevia.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static zEventBuffer parseFrom(
        java.nio.ByteBuffer data,
        com.prinevia.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.prinevia.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static zEventBuffer parseFrom(com.prinevia.protobuf.ByteString data)
        throws com.prinevia.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static zEventBuffer parseFrom(
        com.prinevia.protobuf.ByteString data,
        com.prinevia.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.prinevia.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static zEventBuffer parseFrom(byte[] data)
        throws com.prinevia.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static zEventBuffer parseFrom(
        byte[] data,
        com.prinevia.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.prinevia.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static zEventBuffer parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static zEventBuffer parseFrom(
        java.io.InputStream input,
        com.prinevia.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static zEventBuffer parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static zEventBuffer parseDelimitedFrom(
        java.io.InputStream input,
        com.prinevia.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return GeneratedMessageLite.parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static zEventBuffer parseFrom(
        com.prinevia.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static zEventBuffer parseFrom(
        com.prinevia.protobuf.CodedInputStream input,
        com.prinevia.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(zEventBuffer prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        com.prinevia.protobuf.GeneratedMessageLite.Builder<
          zEventBuffer, Builder> implements
        zEventBufferOrBuilder {
      // Construct using zEventBuffer.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      @Override
      public boolean hasTimestamp() {
        return instance.hasTimestamp();
      }
      @Override
      public long getTimestamp() {
        return instance.getTimestamp();
      }

      public Builder setTimestamp(long value) {
        copyOnWrite();
        instance.setTimestamp(value);
        return this;
      }
      public Builder clearTimestamp() {
        copyOnWrite();
        instance.clearTimestamp();
        return this;
      }


      @Override
      public boolean hasName() {
        return instance.hasName();
      }
      @Override
      public String getName() {
        return instance.getName();
      }

      @Override
      public ByteString getNameBytes() {
        return instance.getNameBytes();
      }

      public Builder setName(String value) {
        copyOnWrite();
        instance.setName(value);
        return this;
      }
      public Builder clearName() {
        copyOnWrite();
        instance.clearName();
        return this;
      }
      public Builder setNameBytes(ByteString value) {
        copyOnWrite();
        instance.setNameBytes(value);
        return this;
      }

      @Override
      public boolean hasEvent() {
        return instance.hasEvent();
      }
      @Override
      public Zcloud.zEvent getEvent() {
        return instance.getEvent();
      }
      public Builder setEvent(Zcloud.zEvent value) {
        copyOnWrite();
        instance.setEvent(value);
        return this;
      }
      public Builder setEvent(Zcloud.zEvent.Builder builderForValue) {
        copyOnWrite();
        instance.setEvent(builderForValue.build());
        return this;
      }
      public Builder mergeEvent(Zcloud.zEvent value) {
        copyOnWrite();
        instance.mergeEvent(value);
        return this;
      }
      public Builder clearEvent() {
        copyOnWrite();
        instance.clearEvent();
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new zEventBuffer();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "bitField0_",
            "timestamp_",
            "name_",
            "event_",
          };
          String info =
              "\u0001\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0003\u0001\u1502\u0000" +
              "\u0002\u1508\u0001\u0003\u1509\u0002";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.prinevia.protobuf.Parser<zEventBuffer> parser = PARSER;
          if (parser == null) {
            synchronized (zEventBuffer.class) {
              parser = PARSER;
              if (parser == null) {
                parser = PARSER =
                    new DefaultInstanceBasedParser<zEventBuffer>(
                        DEFAULT_INSTANCE);
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return memoizedIsInitialized;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }

    private static final zEventBuffer DEFAULT_INSTANCE;
    static {
      zEventBuffer defaultInstance = new zEventBuffer();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        zEventBuffer.class, defaultInstance);
    }

    public static zEventBuffer getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.prinevia.protobuf.Parser<zEventBuffer> PARSER;

    public static com.prinevia.protobuf.Parser<zEventBuffer> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
    private byte memoizedIsInitialized = 2;
  }
}
